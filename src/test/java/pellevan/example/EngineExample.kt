/*
 * Runs the SDK the way a game engine would, inside Robolectric. It points every SDK request at a
 * local server, serves a config for the app key, attaches an activity and registers a bridge
 * callback that prints each event. It then starts the SDK through the bridge and pumps the main
 * looper until initialization finishes or the wait runs out.
 */
package pellevan.example

import android.Manifest
import android.os.Looper
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import pellevan.bridge.unity.SayKitBridge
import pellevan.bridge.unity.SayKitBridgeCallback
import pellevan.saykit.HostActivity
import pellevan.saykit.SayKit
import pellevan.stubs.ConfigRoutes
import pellevan.stubs.PromoServer

/** The game engine's part: attach the game's activity, listen on the bridge, start the SDK with the game's config. */
@RunWith(RobolectricTestRunner::class)
class EngineExample {
    @Test
    fun example() {
        val server = PromoServer() // the SDK's servers, on 127.0.0.1
        // ServerInterceptor reads this property on each request and swaps in the local server's
        // scheme, host and port, keeping the path and query.
        System.setProperty("pellevan.server", server.url)
        // Keyed by demo to match the appKey passed to initIfNeeded below.
        ConfigRoutes.configs["demo"] = """{"runtime": {"status": 1, "timestamp": 1700000000}}"""
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)

        SayKit.attachActivity(Robolectric.buildActivity(HostActivity::class.java).setup().get())
        SayKitBridge.setCallback(object : SayKitBridgeCallback {
            override fun onAdShown(impressionId: String?, adUnitId: String?, adType: String?, networkName: String?) =
                println("ad shown: $adType $adUnitId $networkName")
            override fun onInAppProductChecked(result: String?) = println("in-app product checked: $result")
            override fun onInitStateChanged(number: Int, progress: Float) = println("init state: $number ($progress)")
            override fun onInterstitialClosed() = println("interstitial closed")
            override fun onNotificationTokenReceived(token: String?) = println("notification token: $token")
            override fun onRemoteConfigUpdated(path: String?) = println("remote config updated: $path")
            override fun onRewardedClosed(isRewarded: Boolean) = println("rewarded closed: $isRewarded")
            override fun onSayCatalogueShown(offer: String?) = println("catalogue shown: $offer")
        })
        SayKitBridge.initIfNeeded(
            """{"appKey": "demo", "bannerAdUnitId": "banner", "interstitialAdUnitId": "inter", "rewardedAdUnitId": "reward"}""",
            "{}"
        )
        var waited = 0
        // The post-increment allows at most 100 rounds, each idling the main looper and sleeping
        // 50 ms, so the wait ends after about 5 s even if init never completes.
        while (!SayKitBridge.isInitialized() && waited++ < 100) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
        // One more idle delivers callbacks posted during the last round before the state is
        // printed.
        shadowOf(Looper.getMainLooper()).idle()
        println("initialized: ${SayKitBridge.isInitialized()}, state ${SayKitBridge.getInitStateNumber()}")
        server.close()
    }
}
