package pellevan.saykit.core

/** Logs the app's window focus, and which fullscreen ad was open when it came back. */
class AdsFocusTracker(private val logger: Logger) {
    /**
     * Logging only: these record focus changes and the open ad's unit id, nothing more.
     */
    fun onFocusGained() = logger.log("[AdsFocusTracker] focus gained")
    fun onFocusGainedDuringInterstitial(adUnitId: String) = logger.log("[AdsFocusTracker] focus gained during interstitial $adUnitId")
    fun onFocusGainedDuringRewarded(adUnitId: String) = logger.log("[AdsFocusTracker] focus gained during rewarded $adUnitId")
    fun onFocusLost() = logger.log("[AdsFocusTracker] focus lost")
}
