package pellevan.saykit.core

import android.view.View
import com.applovin.mediation.MaxAd
import com.applovin.mediation.ads.MaxAdView
import com.applovin.mediation.nativeAds.MaxNativeAdLoader
import com.applovin.mediation.nativeAds.MaxNativeAdView
import kotlinx.coroutines.flow.Flow

/** A loaded banner: its view, the ad (network, revenue) and its kind. */
sealed class BannerAd(val info: MaxAd, val view: View, val type: String) {
    abstract fun destroy()
}

/**
 * The ad is destroyed through the loader that loaded it.
 */
class NativeAd(info: MaxAd, view: MaxNativeAdView, private val loader: MaxNativeAdLoader) : BannerAd(info, view, "native") {
    override fun destroy() = loader.destroy(info)
}

/** A web banner with its later events; cancel and destroy close it. */
class WebAd(info: MaxAd, val events: Flow<AdEvent>, view: MaxAdView, private val loader: AdBannerWebLoader) : BannerAd(info, view, "banner") {
    /**
     * Stays HIDDEN until cancel or destroy sets CLOSED; only this class can change it.
     */
    var reason = WebAdReason.HIDDEN
        private set

    fun cancel() {
        reason = WebAdReason.CLOSED
    }

    override fun destroy() {
        // Marks the ad CLOSED before the view goes, so destroying always implies a cancel.
        cancel()
        (view as MaxAdView).destroy()
    }
}

/** Replays the web banner's event flow to later collectors. */
class ResponseHolder(events: Flow<AdEvent>) : Flow<AdEvent> by events
