package pellevan.saykit.core

/**
 * Builds the lifecycle monitor from the shared ServiceLocator2 dependencies on each call.
 */
internal object LifecycleMonitorFactory : Function0<Any?> {
    override fun invoke(): Any {             val host = ServiceLocator2.dependencies()
        return LifecycleMonitor.create(host)
    }
}
