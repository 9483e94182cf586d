package pellevan.saykit.core

class SdkStartLambda {
    suspend operator fun invoke() {
        val sdk = controller.sdk
        val bannerAdUnitId = controller.bannerAdUnitId
        val someAdUnitId = controller.manualAdUnitId
        // The event setup must run before load so the ad is configured when loading starts.
        controller.interstitialAd.onAdEvent(sdk, bannerAdUnitId, someAdUnitId)
        controller.interstitialAd.load()
    }

    private val controller = AdsController
}
