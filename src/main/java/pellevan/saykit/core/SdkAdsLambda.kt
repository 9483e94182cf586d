package pellevan.saykit.core

internal object SdkAdsLambda : Function0<Any> {
    /**
     * Gives the ads module.
     */
    override fun invoke() = AdsManager
}
