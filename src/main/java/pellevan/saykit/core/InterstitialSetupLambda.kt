package pellevan.saykit.core

class InterstitialSetupLambda {
    suspend operator fun invoke() {
        val sdk = controller.getSdk()
        val interstitialAdUnitId = controller.getInterstitialAdUnitId()
        // The event setup must run before load so the ad is configured when loading starts.
        controller.getInterstitialAd().onAdEvent(sdk, null, interstitialAdUnitId)
        controller.getInterstitialAd().load()
    }

    private val controller = AdsController
}
