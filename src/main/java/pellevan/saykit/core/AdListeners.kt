/*
 * Adapts AppLovin MAX listener callbacks into two outputs. Each callback first offers a typed
 * event to the ProducerScope of a channel-backed flow, then calls the matching AdsManager hook.
 * The interstitial and rewarded listeners do both, while the banner listener only feeds its flow.
 * trySend does not suspend, so a full or closed channel drops the event while the AdsManager call
 * still runs.
 */
package pellevan.saykit.core

import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.MaxReward
import com.applovin.mediation.MaxRewardedAdListener
import com.applovin.mediation.nativeAds.MaxNativeAdListener
import com.applovin.mediation.nativeAds.MaxNativeAdView
import java.util.UUID
import kotlinx.coroutines.channels.ProducerScope

/** Feeds the interstitial's callbacks to AdsManager and to the controller's event flow. */
internal class InterstitialAdListener(private val scope: ProducerScope<AdEvent>) : MaxAdListener {
    override fun onAdLoaded(ad: MaxAd) {
        scope.trySend(AdLoadLoaded(ad))
        // Revenue is passed as MAX reports it here, whereas the display hooks convert it to Float.
        AdsManager.onInterstitialLoaded(ad.networkName, ad.adUnitId, ad.revenue)
    }

    override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
        scope.trySend(AdLoadFailed(adUnitId, error))
        // Only the numeric error code reaches AdsManager, as text; the error message is not passed
        // on.
        AdsManager.onInterstitialLoadFailed(error.code.toString())
    }

    override fun onAdDisplayed(ad: MaxAd) {
        scope.trySend(AdDisplayed(ad))
        AdsManager.onInterstitialShown(ad.revenue.toFloat(), ad.networkName)
        // Each display gets a fresh random UUID, so two impressions from the same ad unit get
        // different ids. The type is the fixed string "interstitial".
        AdsManager.postAdShown(UUID.randomUUID().toString(), ad.adUnitId, "interstitial", ad.networkName)
    }

    override fun onAdHidden(ad: MaxAd) {
        scope.trySend(AdHidden(ad))
        AdsManager.onInterstitialDismissed(ad.networkName)
    }

    override fun onAdClicked(ad: MaxAd) {
        scope.trySend(AdClicked(ad))
        AdsManager.onInterstitialClicked()
    }

    override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {
        scope.trySend(AdDisplayFailed(ad, error))
        // Display failures report the error message, unlike load failures, which report the code.
        AdsManager.onInterstitialShowFailed(error.message, ad.networkName)
    }
}

/** Feeds the rewarded ad's callbacks to AdsManager and to RewardedAd's event flow. */
internal class RewardedAdListener(private val scope: ProducerScope<RewardedAdEvent>) : MaxRewardedAdListener {
    override fun onAdLoaded(ad: MaxAd) {
        scope.trySend(RewardedAdLoaded(ad))
        AdsManager.onRewardedLoaded(ad.networkName, ad.adUnitId)
    }

    override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
        scope.trySend(RewardedAdLoadFailed(adUnitId, error))
        AdsManager.onRewardedLoadFailed(error.code.toString())
    }

    override fun onAdDisplayed(ad: MaxAd) {
        scope.trySend(RewardedAdDisplayed(ad))
        AdsManager.onRewardedShown(ad.revenue.toFloat(), ad.networkName)
        // Uses the same fresh-UUID impression id as the interstitial, tagged "rewarded".
        AdsManager.postAdShown(UUID.randomUUID().toString(), ad.adUnitId, "rewarded", ad.networkName)
    }

    override fun onUserRewarded(ad: MaxAd, reward: MaxReward) {
        scope.trySend(RewardedAdUserRewarded(ad, reward))
        // The reward's amount and label reach only the flow; AdsManager hears just the network
        // name.
        AdsManager.onRewardedReceived(ad.networkName)
    }

    override fun onAdHidden(ad: MaxAd) {
        scope.trySend(RewardedAdHidden(ad))
        AdsManager.onRewardedClosed(ad.networkName)
    }

    override fun onAdClicked(ad: MaxAd) {
        scope.trySend(RewardedAdClicked(ad))
        AdsManager.onRewardedClicked()
    }

    override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {
        scope.trySend(RewardedAdDisplayFailed(ad, error))
        AdsManager.onRewardedShowFailed(error.message, ad.networkName)
    }
}

/** Sends the native banner loader's callbacks into the flow. */
internal class BannerListener(private val scope: ProducerScope<BannerEvent>) : MaxNativeAdListener() {
    /**
     * No AdsManager hook is called for banners, so consumers learn of loads, failures and clicks
     * only from the flow.
     */
    override fun onNativeAdLoaded(view: MaxNativeAdView, ad: MaxAd) {
        scope.trySend(BannerLoadedEvent(view, ad))
    }

    override fun onNativeAdLoadFailed(adUnitId: String, error: MaxError) {
        scope.trySend(BannerLoadFailedEvent(adUnitId, error))
    }

    override fun onNativeAdClicked(ad: MaxAd) {
        scope.trySend(BannerClickedEvent(ad))
    }
}
