package pellevan.saykit.core

internal object ContextServiceProvider : () -> Any? {
    /**
     * Builds the service from the application context on every call.
     */
    override fun invoke() = ContextServiceFactory.create(ServiceLocator2.appContext())
}
