/*
 * Bridges a MaxInterstitialAd's callbacks into a flow of AdEvents, passes each to the controller's
 * handler, then forwards it into controller.events.
 */
package pellevan.saykit.core

import com.applovin.mediation.ads.MaxInterstitialAd
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.onEach

internal class InterstitialEventCollector(
    private val controller: InterstitialAdController,
    private val ad: MaxInterstitialAd,
) {

    suspend fun run() {
        channelFlow<AdEvent> { interstitialFlow(ad) }
            .onEach(AdInterstitialEventHandler(controller)::handle)
            .collect(controller.events)
    }
}
