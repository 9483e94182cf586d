package pellevan.saykit.core

/**
 * Default factory that builds Event from the app context.
 */
internal object DefaultEventFactory : () -> Event {
    override fun invoke(): Event {
        return EventFactory.create(ServiceLocator.context())
    }
}
