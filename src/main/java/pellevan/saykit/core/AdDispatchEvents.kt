/*
 * Wraps each ad outcome as a no-argument function object so it can be queued and run later. The
 * closed and failed wrappers capture the game's callback when they are built, while AdShownEvent
 * looks up AdsManager's callback only when it runs.
 */
package pellevan.saykit.core

import pellevan.saykit.SayKitInterstitialClosedCallback
import pellevan.saykit.SayKitRewardedClosedCallback

// Actions AdsManager posts to the EventDispatcher; each carries the callback it calls on the main thread.
internal class RewardedClosedEvent(private val callback: SayKitRewardedClosedCallback, private val rewarded: Boolean) : () -> Unit {
    override fun invoke() = callback.invoke(rewarded)
}

internal class RewardedShowFailedEvent(private val callback: SayKitRewardedClosedCallback) : () -> Unit {
    /**
     * A failed show reports false, so the game sees it as a rewarded ad closed without reward.
     */
    override fun invoke() = callback.invoke(false)
}

internal class InterstitialDismissedEvent(private val callback: SayKitInterstitialClosedCallback) : () -> Unit {
    override fun invoke() = callback.invoke()
}

internal class InterstitialShowFailedEvent(private val callback: SayKitInterstitialClosedCallback) : () -> Unit {
    override fun invoke() = callback.invoke()
}

/** Hands an impression to the ad-shown callback. */
internal class AdShownEvent(
    private val impressionId: String,
    private val adUnitId: String,
    private val adType: String,
    private val networkName: String,
) : () -> Unit {
    override fun invoke() {
        // Read at run time, so a callback set or cleared after posting takes effect, and a null
        // callback skips the call.
        AdsManager.adShownCallback?.invoke(impressionId, adUnitId, adType, networkName)
    }
}
