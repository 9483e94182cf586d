/*
 * Starts a native ad load on the given loader, passing the optional ad view straight through.
 */
package pellevan.saykit.core

import com.applovin.mediation.nativeAds.MaxNativeAdLoader
import com.applovin.mediation.nativeAds.MaxNativeAdView

internal class NativeAdLoadLambda(
    private val adLoader: MaxNativeAdLoader,
    private val adView: MaxNativeAdView?
) {
    suspend operator fun invoke(): Unit = adLoader.loadAd(adView)
}
