package pellevan.saykit.core

/**
 * Builds the connectivity monitor from the shared ServiceLocator2 dependencies on each call.
 */
internal object ConnectivityMonitorFactory : Function0<Any?> {
    override fun invoke(): Any {             val host = ServiceLocator2.dependencies()
        return ConnectivityMonitor.create(host)
    }
}
