package pellevan.saykit.core

internal object ContextComponentProvider : () -> Any? {
    /**
     * Creates the component from the application context each call.
     */
    override fun invoke() = ContextComponentFactory.create(ServiceLocator2.appContext())
}
