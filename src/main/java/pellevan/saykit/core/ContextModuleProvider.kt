package pellevan.saykit.core

internal object ContextModuleProvider : () -> Any? {
    /**
     * Creates the module from the application context each call.
     */
    override fun invoke() = ContextModuleFactory.create(ServiceLocator2.appContext())
}
