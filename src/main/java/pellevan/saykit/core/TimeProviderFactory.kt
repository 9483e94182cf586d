package pellevan.saykit.core

/**
 * Builds the time provider from the shared ServiceLocator2 dependencies on each call.
 */
internal object TimeProviderFactory : Function0<Any?> {
    override fun invoke(): Any {             val host = ServiceLocator2.dependencies()
        return TimeProvider.create(host)
    }
}
