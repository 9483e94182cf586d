/*
 * Declares the single-method callback types the SDK hands its events to. Each is a fun interface
 * with an operator invoke, so a Kotlin lambda converts to it and the holder calls it like a
 * function.
 */
package pellevan.saykit

fun interface SayKitAdShownCallback {
    operator fun invoke(impressionId: String?, adUnitId: String?, adType: String?, networkName: String?)
}

fun interface SayKitInAppProductCallback {
    operator fun invoke(result: String)
}

fun interface SayKitInterstitialClosedCallback {
    operator fun invoke()
}

/**
 * A failed show also passes false, through RewardedShowFailedEvent, so the game cannot tell a
 * failure from a close without reward.
 */
fun interface SayKitRewardedClosedCallback {
    operator fun invoke(isRewarded: Boolean)
}

fun interface SayKitNotificationTokenReceivedCallback {
    operator fun invoke(token: String?)
}

fun interface SayKitInitStateChangedCallback {
    operator fun invoke(state: SayKitInitState)
}

fun interface SayKitRemoteConfigUpdatedCallback {
    operator fun invoke()
}

fun interface SayKitSayCatalogShownCallback {
    operator fun invoke(offer: String)
}
