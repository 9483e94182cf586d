package pellevan.saykit.core

/**
 * Builds the clock from the context held by ServiceLocator2.
 */
internal object ClockFactory : () -> Clock {
    override fun invoke() = AndroidClock.create(ServiceLocator2.context())
}
