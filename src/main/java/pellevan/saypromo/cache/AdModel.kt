package pellevan.saypromo.cache

import pellevan.saypromo.SayPromoThrowable

/** The ad on screen: what the server sent, and the tracker that reports to its controller. */
internal class AdModel(private val result: AdResult, listener: AdListener) {
    /**
     * One tracker per model, so every screen of this ad reports to the same listener.
     */
    private val tracker = AdScreenApi(listener)

    fun content() = result.content
    fun tracker() = tracker
    fun storePage() = result.storePage
    fun privacyUrl() = result.privacyUrl
    fun promoAction() = result.action
    fun splash() = result.splash
}

/** What the ad screens report, passed on to the ad's controller. */
internal class AdScreenApi(private val listener: AdListener) {
    fun onDisplayed() = listener.onDisplayed()
    fun onHidden() = listener.onHidden()
    fun trackEvent(event: String, name: String?) = listener.recordEvent(event, name)
    fun trackTap(x: Float, y: Float, trackingName: String) = listener.recordClick(x, y, trackingName)
    fun trackVideoError(error: SayPromoThrowable.Video) = listener.onVideoError(error)
    fun trackWebError(error: SayPromoThrowable.Web) = listener.onWebError(error)
    fun release() = listener.finishShow()
}

/** Holds the one ad on screen; the ad screens read it as current. */
internal class AdStore {
    @Volatile
    var current: AdModel? = null
        private set

    /**
     * Synchronized so two ads asking at once cannot both become current; the second one gets
     * false.
     */
    @Synchronized
    fun tryDisplay(ad: AdResult, listener: AdListener): Boolean {
        if (current != null) return false
        current = AdModel(ad, listener)
        return true
    }

    /**
     * Until this runs, every tryDisplay returns false.
     */
    fun onAdFinished() {
        current = null
    }
}
