package pellevan.saykit.core

/**
 * Default factory that builds the EventFactory.
 */
internal object DefaultEventFactory : () -> EventFactory {
    override fun invoke(): EventFactory {
        return EventFactory()
    }
}
