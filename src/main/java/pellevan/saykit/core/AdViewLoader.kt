/*
 * Starts loading an ad into the given MaxAdView.
 */
package pellevan.saykit.core

import com.applovin.mediation.ads.MaxAdView

internal suspend fun adViewLoader(adView: MaxAdView) {
    adView.loadAd()
}
