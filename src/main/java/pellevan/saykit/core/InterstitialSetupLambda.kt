package pellevan.saykit.core

class InterstitialSetupLambda {
    suspend operator fun invoke() {
        // The setup must run before load so the ad is configured when loading starts.
        controller.getInterstitialAd().initIfNeeded(controller.getSdk(), null, controller.getInterstitialAdUnitId())
        controller.getInterstitialAd().load()
    }

    /**
     * Initialised at construction, so it is set before invoke can run.
     */
    private val controller = AdsController
}
