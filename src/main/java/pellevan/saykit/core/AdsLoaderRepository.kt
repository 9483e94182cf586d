/*
 * Loads Amazon banner, rewarded video and interstitial bids through the injected amazonAdLoader,
 * then logs and tracks an analytics event for each outcome before returning the result unchanged.
 * Each method builds a DTBAdSize for its format, awaits the load, then branches on AdLoadError
 * versus AdLoadSuccess. The logger, analytics and loader all come from the delegated
 * AdsDependencies.
 */
package pellevan.saykit.core

import com.amazon.device.ads.DTBAdSize

class AdsLoaderRepository(
    private val dependencies: AdsDependencies,
) : AdsDependencies by dependencies {

    suspend fun loadBanner(
        width: Int,
        height: Int,
        slotUuid: String,
    ): AdLoadResult {
        val size = DTBAdSize(width, height, slotUuid)
        val out = amazonAdLoader.load(size)
        // The when only adds side effects, and the result is returned untouched, so callers handle
        // errors themselves.
        when (out) {
            is AdLoadError -> {
                logger.warning("[AdAmazonManager][loadBanner][Error] code=${out.error.code}, message=${out.error.message}")
                // Error events carry the error message as extra, while success events carry the
                // impression URL instead.
                analytics.trackEvent("aps_banner_error", extra = out.error.message)
            }
            is AdLoadSuccess -> {
                logger.debug("[AdAmazonManager][loadBanner][Success]")
                analytics.trackEvent("aps_banner_loaded", extra = out.response.impressionUrl)
            }
        }
        return out
    }

    suspend fun loadRewarded(slotUuid: String): AdLoadResult {
        // Rewarded ads are always requested as a fixed 320x480 video slot, whatever the caller's
        // needs.
        val size = DTBAdSize.DTBVideo(320, 480, slotUuid)
        val out = amazonAdLoader.load(size)
        when (out) {
            is AdLoadError -> {
                logger.warning("[AdAmazonManager][loadRewarded][Error] code=${out.error.code}, message=${out.error.message}")
                analytics.trackEvent("aps_rewarded_error", extra = out.error.message)
            }
            is AdLoadSuccess -> {
                logger.debug("[AdAmazonManager][loadRewarded][Success]")
                analytics.trackEvent("aps_rewarded_loaded", extra = out.response.impressionUrl)
            }
        }
        return out
    }

    suspend fun loadInterstitial(slotUuid: String): AdLoadResult {
        val size = DTBAdSize.DTBInterstitialAdSize(slotUuid)
        val out = amazonAdLoader.load(size)
        when (out) {
            is AdLoadError -> {
                logger.warning("[AdAmazonManager][loadInterstitial][Error] code=${out.error.code}, message=${out.error.message}")
                analytics.trackEvent("aps_interstitial_error", extra = out.error.message)
            }
            is AdLoadSuccess -> {
                logger.debug("[AdAmazonManager][loadInterstitial][Success]")
                analytics.trackEvent("aps_interstitial_loaded", extra = out.response.impressionUrl)
            }
        }
        return out
    }
}
