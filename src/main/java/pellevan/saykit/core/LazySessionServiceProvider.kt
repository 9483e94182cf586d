package pellevan.saykit.core

internal object LazySessionServiceProvider : () -> Any {
    /**
     * Builds a new session service from the current locator on each call.
     */
    override fun invoke(): Any = SessionServiceFactory.create(ServiceLocator2.instance())
}
