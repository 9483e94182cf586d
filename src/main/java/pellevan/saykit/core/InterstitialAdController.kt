/*
 * Manages one MAX interstitial ad, which initIfNeeded must create before anything else acts on it.
 * Once created, a separate coroutine collects its listener events, and the Amazon bid outcome is
 * attached to it. load and isReady then work on that ad. Before it exists, load does nothing,
 * isReady is false, and show emits a display failure on events.
 */
package pellevan.saykit.core

import com.applovin.mediation.adapter.MaxAdapterError
import com.applovin.mediation.ads.MaxInterstitialAd
import com.applovin.sdk.AppLovinSdk
import kotlinx.coroutines.flow.MutableSharedFlow

class InterstitialAdController(
    private val delegate: AdSource
) : AdSource by delegate {
    /**
     * With no replay or buffer, emit drops values while nobody collects and otherwise suspends
     * until every collector takes them.
     */
    val events: MutableSharedFlow<AdEvent> = MutableSharedFlow()
    /**
     * Same flow object as events, not a separate stream.
     */
    val showEvents: MutableSharedFlow<AdEvent> get() = events
    private var interstitialAd: MaxInterstitialAd? = null
    private var showing: Boolean = false

    suspend fun load() {
        interstitialAd?.loadAd()
    }

    val isReady: Boolean get() {
        return interstitialAd?.isReady ?: false
    }

    /**
     * Creates the MAX interstitial once (with the Amazon bid, if any, as local extra parameters);
     * its listener events are collected in a separate coroutine.
     */
    suspend fun initIfNeeded(sdk: AppLovinSdk?, amazonAdId: String?, maxAdId: String?) {
        logger.log("[AdInterstitial][initIfNeeded] amazonAdId=$amazonAdId, maxAdId=$maxAdId")
        // A missing sdk or maxAdId skips creation, and an existing ad makes repeat calls no-ops,
        // so ad and collector are created once.
        if (sdk == null || maxAdId == null || interstitialAd != null) return
        val ad = MaxInterstitialAd(maxAdId, sdk, ActivityBinder.awaitActivity())
        interstitialAd = ad
        // Launched rather than awaited, so initIfNeeded returns while the collector keeps running.
        CoroutineHelpers.launchInScope { InterstitialEventCollector(this@InterstitialAdController, ad).run() }
        if (amazonAdId != null) {
            when (val result = store.loadInterstitial(amazonAdId)) {
                is AdLoadError -> ad.setLocalExtraParameter("amazon_ad_error", result.error)
                is AdLoadSuccess -> ad.setLocalExtraParameter("amazon_ad_response", result.response)
            }
        }
    }

    suspend fun show() {
        val interstitialAd = this.interstitialAd
        if (interstitialAd == null) {
            logger.error("[AdInterstitial][show] interstitialAd=null")
            events.emit(AdDisplayFailed(null, MaxAdapterError.AD_DISPLAY_FAILED))
            return
        }

        logger.log("[AdInterstitial][show]")

        interstitialAd.showAd()
    }
}
