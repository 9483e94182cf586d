/*
 * Turns each rewarded ad event into one tagged log line: display failure logs as an error, load
 * failure as a warning, the rest as info. Event types not matched here are ignored.
 */
package pellevan.saykit.core

internal class AdRewardedEventHandler(
    private val rewardedAd: RewardedAd
) {
    operator fun invoke(event: RewardedAdEvent) {
        if (event is RewardedAdClicked) {
            rewardedAd.logger.info("[AdRewarded][event] Clicked")
        } else if (event is RewardedAdDisplayFailed) {
            rewardedAd.logger.error("[AdRewarded][event] DisplayFailed")
        } else if (event is RewardedAdDisplayed) {
            rewardedAd.logger.info("[AdRewarded][event] Displayed")
        } else if (event is RewardedAdHidden) {
            rewardedAd.logger.info("[AdRewarded][event] Hidden")
        } else if (event is RewardedAdLoadFailed) {
            rewardedAd.logger.warning("[AdRewarded][event] LoadFailed")
        } else if (event is RewardedAdLoaded) {
            rewardedAd.logger.info("[AdRewarded][event] Loaded")
        } else if (event is RewardedAdUserRewarded) {
            rewardedAd.logger.info("[AdRewarded][event] UserRewarded")
        }
    }
}
