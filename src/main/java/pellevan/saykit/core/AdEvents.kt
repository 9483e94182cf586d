/*
 * Defines the events that MAX listener callbacks and banner code push into flows. AdEvent covers
 * interstitials and banners, RewardedAdEvent covers rewarded ads, and BannerEvent covers the
 * native banner loader. Each is sealed, so a when over it can be exhaustive. Most events wrap the
 * MaxAd, or the ad unit id and MaxError, that came with the callback. MaxErrorImpl lets a thrown
 * exception travel where a MaxError is expected.
 */
package pellevan.saykit.core

import android.view.View
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxError
import com.applovin.mediation.MaxReward
import com.applovin.mediation.nativeAds.MaxNativeAdView

/** What the MAX listeners and the banner code report. */
sealed interface AdEvent

/** The answer to one load. */
sealed interface AdLoadResponse : AdEvent
class AdLoadLoaded(val ad: MaxAd) : AdLoadResponse
class AdLoadFailed(val adUnitId: String, val error: MaxError) : AdLoadResponse

class AdClicked(val ad: MaxAd) : AdEvent
class AdDisplayed(val ad: MaxAd) : AdEvent
class AdHidden(val ad: MaxAd) : AdEvent
/**
 * The ad may be null here, unlike in RewardedAdDisplayFailed, so consumers must handle a failure
 * that has no ad.
 */
class AdDisplayFailed(val ad: MaxAd?, val error: MaxError) : AdEvent
class AdRevenuePaid(val ad: MaxAd) : AdEvent
class AdBannerWebRevenuePaid(val ad: MaxAd) : AdEvent
class AdBannerCreated(val ad: View? = null) : AdEvent
class AdBannerClosed : AdEvent
class AdBannerWebClosed : AdEvent
object CapReached : AdEvent
object NumMaxInterReached : AdEvent
class BannerAdEvent(val info: MaxAd, val type: String) : AdEvent

sealed interface RewardedAdEvent
class RewardedAdLoaded(val ad: MaxAd) : RewardedAdEvent
class RewardedAdLoadFailed(val adUnitId: String, val error: MaxError) : RewardedAdEvent
class RewardedAdDisplayed(val ad: MaxAd) : RewardedAdEvent
class RewardedAdDisplayFailed(val ad: MaxAd, val error: MaxError) : RewardedAdEvent
class RewardedAdHidden(val ad: MaxAd) : RewardedAdEvent
class RewardedAdClicked(val ad: MaxAd) : RewardedAdEvent
class RewardedAdUserRewarded(val ad: MaxAd, val reward: MaxReward) : RewardedAdEvent

/** What the native banner loader reports. */
sealed interface BannerEvent
class BannerLoadedEvent(val view: MaxNativeAdView, val ad: MaxAd) : BannerEvent
class BannerLoadFailedEvent(val adUnitId: String, val error: MaxError) : BannerEvent
class BannerClickedEvent(val ad: MaxAd) : BannerEvent

/** A MaxError for a failure of the SDK's own setup code. */
class MaxErrorImpl(private val t: Throwable) : MaxError {
    override fun getCode() = -1
    /**
     * A null exception message becomes an empty string, so getMessage never returns null.
     */
    override fun getMessage() = t.message.orEmpty()
}
