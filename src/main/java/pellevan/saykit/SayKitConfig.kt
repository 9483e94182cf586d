/*
 * Holds the game's start-up settings as mutable fields whose defaults are an empty app key, empty
 * ad unit ids and every flag off. @JvmField exposes them to Java as plain fields, without getters.
 */
package pellevan.saykit

/** The game's start-up settings, handed to [SayKit.initIfNeeded]. */
class SayKitConfig {
    @JvmField var appKey = ""
    @JvmField var bannerAdUnitId = ""
    @JvmField var interstitialAdUnitId = ""
    @JvmField var rewardedAdUnitId = ""
    @JvmField var attributionConfigUpdate = false
    @JvmField var disableAutoBanner = false
    @JvmField var disableAutoBannerTimeouts = false
    @JvmField var disableInterstitial = false
    @JvmField var customNotificationRequest = false
    @JvmField var useCustomGdprConsentPopup = false
    /** Negative: no override. */
    @JvmField var overrideAnalyticSegment = -1
}
