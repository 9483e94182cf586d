package pellevan.saykit.core

import com.a.m.adapter.MaxAdapterError
import com.a.m.ads.MaxInterstitialAd
import com.a.sdk.aSdk
import kotlinx.coroutines.flow.MutableSharedFlow

class InterstitialAdController(
    private val delegate: AdSource
) : AdSource by delegate {
    /**
     * No replay or buffer: emit suspends until every subscriber takes the event, and events sent
     * with no subscriber are lost.
     */
    val events: MutableSharedFlow<AdSdkEvent> = MutableSharedFlow()
    val showEvents: MutableSharedFlow<AdSdkEvent> get() = events
    private var interstitialAd: MaxInterstitialAd? = null
    private var showing: Boolean = false

    // Loading is not performed by this controller.
    suspend fun load() {
    }

    /**
     * False while no ad object is held.
     */
    val isReady: Boolean get() {
        return interstitialAd?.isReady ?: false
    }

    // Ad events are ignored by this controller.
    suspend fun onAdEvent(sdk: aSdk, adUnitId: String, name: String) {
    }

    suspend fun show() {
        val interstitialAd = this.interstitialAd
        // With no ad, subscribers get a display failure event rather than a thrown error.
        if (interstitialAd == null) {
            logger.error("[AdInterstitial][show] interstitialAd=null")
            events.emit(AdDisplayFailure(null, MaxAdapterError.AD_DISPLAY_FAILED))
            return
        }

        logger.log("[AdInterstitial][show]")

        interstitialAd.showAd()
    }
}
