/*
 * Turns MaxInterstitialAd callbacks into a producer channel. It attaches a listener that emits
 * into this scope, then suspends until the channel closes and detaches the listener.
 */
package pellevan.saykit.core

import com.applovin.mediation.ads.MaxInterstitialAd
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose

internal suspend inline fun ProducerScope<AdEvent>.interstitialFlow(
    interstitialAd: MaxInterstitialAd,
) {
    val listener = InterstitialAdListener(scope = this)
    interstitialAd.setListener(listener)
    awaitClose(block = InterstitialListenerClearLambda(interstitialAd))
}
