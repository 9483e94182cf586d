package pellevan.saykit.core

/**
 * Default factory that gives Analytics.
 */
internal object DefaultAnalyticsFactory : () -> Analytics {
    override fun invoke(): Analytics {
        return AdsAnalytics
    }
}
