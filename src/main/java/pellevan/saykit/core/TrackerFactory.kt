package pellevan.saykit.core

/**
 * Gives the event tracker; it needs no context, unlike the storage and network factories.
 */
internal object TrackerFactory : () -> Analytics {
    override fun invoke(): Analytics {
        return AdsAnalytics
    }
}
