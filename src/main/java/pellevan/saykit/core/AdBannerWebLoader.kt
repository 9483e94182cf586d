/*
 * Loads one MAX web banner per call, attaching the Amazon bid result prepared by initIfNeeded as
 * local extra parameters. initIfNeeded does its work once, choosing the leader or normal Amazon
 * unit by format, and stores Unit when there is none so loading can proceed without a bid. load
 * waits for that bid state, wraps the view's listener callbacks in a channel flow and starts
 * loading when the flow is collected. It returns a WebAd on success, or destroys the view and
 * returns null on failure.
 */
package pellevan.saykit.core

import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdFormat
import com.applovin.mediation.MaxAdViewAdListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.ads.MaxAdView
import com.applovin.sdk.AppLovinSdk
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.onStart

class AdBannerWebLoader(
    private val delegate: AdLoaderContext
): AdLoaderContext by delegate {

    private var initialized = false
    /**
     * Null until initIfNeeded finishes; then Unit when no Amazon unit applies, or the result of
     * the bid request.
     */
    private val bidFlow = MutableStateFlow<Any?>(null)

    suspend fun initIfNeeded(
        adFormat: MaxAdFormat,
        amazonLeaderAdId: String?,
        amazonNormalAdId: String?
    ) {
        logger.log("[AdBannerWebLoader][initIfNeeded] amazonLeaderAdId=$amazonLeaderAdId, amazonNormalAdId=$amazonNormalAdId")

        if (initialized) return
        // Set before the bid request, so a call made while it is still running returns here
        // instead of requesting again.
        initialized = true

        // LEADER uses the leader unit; every other format uses the normal one.
        val amazonAdId = when (adFormat) {
            MaxAdFormat.LEADER -> amazonLeaderAdId
            else -> amazonNormalAdId
        }

        if (amazonAdId == null) {
            bidFlow.value = Unit
        } else {
            val size = adFormat.size
            bidFlow.value = store.loadBanner(size.width, size.height, amazonAdId)
        }
    }

    suspend fun load(
        sdk: AppLovinSdk,
        adFormat: MaxAdFormat,
        adId: String?
    ): WebAd? {
        logger.log("[AdBannerWebLoader][load] maxAdId=$adId")

        if (adId == null) return null

        val ad = MaxAdView(adId, adFormat, sdk, context)

        // Suspends until bidFlow is non-null; a Unit value matches neither branch, so no Amazon
        // extra is attached.
        when (val data = bidFlow.filterNotNull().first()) {
            is AdLoadError -> ad.setLocalExtraParameter("amazon_ad_error", data.error)
            is AdLoadSuccess -> ad.setLocalExtraParameter("amazon_ad_response", data.response)
        }

        // Listeners are installed each time this flow is collected and stay until the collector
        // cancels, which awaitClose waits for.
        val adEvents = channelFlow<AdEvent> {
            ad.setRevenueListener { revenue ->
                trySend(AdRevenuePaid(revenue))
            }
            ad.setListener(object : MaxAdViewAdListener {
                override fun onAdCollapsed(ad: MaxAd) {}
                override fun onAdExpanded(ad: MaxAd) {}

                override fun onAdLoaded(ad: MaxAd) {
                    trySend(AdLoadLoaded(ad))
                }

                override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
                    trySend(AdLoadFailed(adUnitId, error))
                }

                override fun onAdClicked(ad: MaxAd) {
                    trySend(AdClicked(ad))
                }

                override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {
                    trySend(AdDisplayFailed(ad, error))
                }

                override fun onAdDisplayed(ad: MaxAd) {
                    trySend(AdDisplayed(ad))
                }

                override fun onAdHidden(ad: MaxAd) {
                    trySend(AdHidden(ad))
                }

            })
            awaitClose()
        }.onEach { event ->
            logger.log("[AdBannerWebLoader][event] $event")
        }

        // Loading starts when collection begins; the first loaded or failed response ends this
        // collection.
        val loadResponse = adEvents.onStart {
            ad.loadAd()
        }.filterIsInstance<AdLoadResponse>().first()

        // From here the web banner no longer refreshes itself.
        ad.stopAutoRefresh()

        return when (loadResponse) {
            is AdLoadFailed -> { ad.destroy(); null }
            is AdLoadLoaded -> {
                val responseHolder = ResponseHolder(adEvents)

                WebAd(loadResponse.ad, flow { emitAll(responseHolder) }, ad, this)
            }
        }
    }
}
