package pellevan.saykit.core

internal object LazyEventServiceProvider : () -> Any {
    /**
     * Builds a new event service from the current locator on each call.
     */
    override fun invoke(): Any = EventServiceFactory.create(ServiceLocator2.instance())
}
