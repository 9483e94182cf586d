package pellevan.saykit.core

class RewardedSetupLambda {
    suspend operator fun invoke() {
        // The mrec and extra IDs fill the Amazon and MAX parameters, so a null extra ID skips
        // setup.
        controller.rewardedAd.initIfNeeded(controller.sdk, controller.mrecAdUnitId, controller.extraAdUnitId)
        controller.rewardedAd.preload()
    }

    private val controller = AdsController
}
