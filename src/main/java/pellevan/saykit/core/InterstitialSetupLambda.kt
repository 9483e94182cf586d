package pellevan.saykit.core

class InterstitialSetupLambda {
    suspend operator fun invoke() {
        val sdk = controller.getSdk()
        val interstitialAdUnitId = controller.getInterstitialAdUnitId()
        // The setup must run before load so the ad is configured when loading starts.
        controller.getInterstitialAd().initIfNeeded(sdk, null, interstitialAdUnitId)
        controller.getInterstitialAd().load()
    }

    private val controller = AdsController
}
