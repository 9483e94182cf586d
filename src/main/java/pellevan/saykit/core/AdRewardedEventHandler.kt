package pellevan.saykit.core

internal class AdRewardedEventHandler(
    private val handler: RewardedAd
) {
    /**
     * Only logs each rewarded event; display and load failures use error and warn levels.
     */
    operator fun invoke(event: RewardedAdEvent) {
        if (event is RewardedAdClicked) {
            handler.logger.info("[AdRewarded][event] Clicked")
        } else if (event is RewardedAdDisplayFailed) {
            handler.logger.error("[AdRewarded][event] DisplayFailed")
        } else if (event is RewardedAdDisplayed) {
            handler.logger.info("[AdRewarded][event] Displayed")
        } else if (event is RewardedAdHidden) {
            handler.logger.info("[AdRewarded][event] Hidden")
        } else if (event is RewardedAdLoadFailed) {
            handler.logger.warning("[AdRewarded][event] LoadFailed")
        } else if (event is RewardedAdLoaded) {
            handler.logger.info("[AdRewarded][event] Loaded")
        } else if (event is RewardedAdUserRewarded) {
            handler.logger.info("[AdRewarded][event] UserRewarded")
        }
    }
}
