/*
 * When invoked, clears the interstitial ad's listener. interstitialFlow runs this as its
 * awaitClose cleanup.
 */
package pellevan.saykit.core

import com.applovin.mediation.ads.MaxInterstitialAd

internal class InterstitialListenerClearLambda(
    private val interstitialAd: MaxInterstitialAd,
) : () -> Unit {
    override fun invoke() {
        interstitialAd.setListener(null)
    }
}
