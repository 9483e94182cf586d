/*
 * Declares the calls the SDK makes back into the game engine, one method per event, using only
 * strings, numbers and booleans that the engine side can receive.
 */
package pellevan.bridge.unity

/** Implemented by the game engine; [SayKitBridge.setCallback] registers it. */
interface SayKitBridgeCallback {
    fun onAdShown(impressionId: String?, adUnitId: String?, adType: String?, networkName: String?)
    fun onInAppProductChecked(result: String?)
    fun onInitStateChanged(number: Int, progress: Float)
    fun onInterstitialClosed()
    fun onNotificationTokenReceived(token: String?)
    fun onRemoteConfigUpdated(path: String?)
    fun onRewardedClosed(isRewarded: Boolean)
    fun onSayCatalogueShown(offer: String?)
}
