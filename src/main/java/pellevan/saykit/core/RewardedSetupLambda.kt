package pellevan.saykit.core

class RewardedSetupLambda {
    suspend operator fun invoke() {
        // No Amazon slot is configured; a null rewarded ID skips setup.
        controller.getRewardedAd().initIfNeeded(controller.getSdk(), null, controller.getRewardedAdUnitId())
        controller.getRewardedAd().preload()
    }

    private val controller = AdsController
}
