package pellevan.saykit.core

/**
 * Gives the wall clock.
 */
internal object ClockFactory : () -> Timestamps {
    override fun invoke() = Timestamps
}
