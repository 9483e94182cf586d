package pellevan.saykit.core

/**
 * Gives the live-update timer.
 */
internal object TimerProviderLambda : () -> LiveUpdatesTimer {
    override fun invoke() = ServiceLocator.liveUpdateManager.liveUpdatesTimer
}
