package pellevan.saykit.core

internal object SdkAnalyticsLambda : Function0<Any> {
    /**
     * Gives the analytics module.
     */
    override fun invoke() = AdsAnalytics
}
