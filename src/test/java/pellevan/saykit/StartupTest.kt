/*
 * Robolectric tests drive the SDK through its bridge entry points and check what a host game sees:
 * start-up progress states, premium toggling and its persisted flag, runtime and version info,
 * JSON parsing of bridge input, and HTTP fetches routed to a local server. HostActivity fakes a
 * lifecycle that stays RESUMED and replays ON_CREATE and ON_RESUME to each observer as it is
 * added, so lifecycle-bound work starts at once. Each test that talks to the server sets the
 * pellevan.server property to the shared server's URL before attaching, initializing or fetching.
 */
package pellevan.saykit

import android.Manifest
import android.app.Activity
import androidx.activity.result.ActivityResultRegistry
import androidx.activity.result.ActivityResultRegistryOwner
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.google.gson.JsonParser
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import pellevan.bridge.unity.BridgeJsonUtils
import pellevan.bridge.unity.SayKitBridge
import pellevan.bridge.unity.SayKitBridgeCallback
import pellevan.saykit.JobsTest.Companion.eventually
import pellevan.saykit.core.AdsManager
import pellevan.saykit.core.HttpFetcher
import pellevan.saykit.core.SayKitCore
import pellevan.saykit.core.ServiceLocator
import pellevan.stubs.ConfigRoutes
import pellevan.stubs.PromoServer

/** The host's activity as attachActivity takes it: resumed at once; permissions are granted in the test instead. */
class HostActivity : Activity(), LifecycleOwner, ActivityResultRegistryOwner {
    /**
     * The state never changes. addObserver delivers ON_CREATE and then ON_RESUME to the new
     * observer right away, so an observer added at any point behaves as if the activity had just
     * resumed.
     */
    override val lifecycle: Lifecycle = object : Lifecycle() {
        override val currentState = State.RESUMED
        override fun removeObserver(observer: LifecycleObserver) {}
        override fun addObserver(observer: LifecycleObserver) {
            // The cast assumes every observer is a LifecycleEventObserver; any other kind of
            // LifecycleObserver throws ClassCastException here.
            for (event in listOf(Event.ON_CREATE, Event.ON_RESUME)) {
                (observer as LifecycleEventObserver).onStateChanged(this@HostActivity, event)
            }
        }
    }
    /**
     * Any read of the registry throws UnsupportedOperationException, so a test must not reach a
     * path that registers an activity-result launcher on this activity.
     */
    override val activityResultRegistry: ActivityResultRegistry get() = throw UnsupportedOperationException()
}

/** Start-up through the bridge, premium, runtime info and the bridge's JSON input. */
@RunWith(RobolectricTestRunner::class)
class StartupTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun startupPassesEveryStateOnceAndThenPremiumSwitches() {
        // Reading server here starts the lazy server on its first use in this class.
        System.setProperty("pellevan.server", server.url)
        // The runtime block's timestamp and vip_expire_at come back unchanged from the bridge
        // getters once init has fetched this config.
        ConfigRoutes.configs[""] = """{"runtime": {"status": 1, "timestamp": 1700000000, "vip_expire_at": 5}}"""
        val states = mutableListOf<Pair<Int, Float>>()
        SayKitBridge.setCallback(object : SayKitBridgeCallback {
            override fun onAdShown(impressionId: String?, adUnitId: String?, adType: String?, networkName: String?) {}
            override fun onInAppProductChecked(result: String?) {}
            // Only init progress is recorded, as (state number, progress) pairs in call order.
            override fun onInitStateChanged(number: Int, progress: Float) { states += number to progress }
            override fun onInterstitialClosed() {}
            override fun onNotificationTokenReceived(token: String?) {}
            override fun onRemoteConfigUpdated(path: String?) {}
            override fun onRewardedClosed(isRewarded: Boolean) {}
            override fun onSayCatalogueShown(offer: String?) {}
        })
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        val activity = Robolectric.buildActivity(HostActivity::class.java).setup().get()
        SayKit.attachActivity(activity)
        // Before any config has been fetched, the timestamp getter reports -1.
        assertEquals(-1, SayKitBridge.getRequestConfigTimestamp())
        // The player is premium when the game starts.
        val storage = File(ServiceLocator.storageLocations.storageDir, "storage.json")
        // Premium is switched on before initIfNeeded, so start-up must respect a premium state
        // that was set earlier.
        SayKitBridge.enablePremium()
        assertTrue(SayKitBridge.isPremium())
        // The flag is persisted asynchronously, so the test polls until storage.json exists and
        // its isPremium field is true.
        eventually { storage.exists() && JsonParser.parseString(storage.readText()).asJsonObject["isPremium"].asBoolean }
        SayKitBridge.initIfNeeded("""{"overrideAnalyticSegment": 3, "bannerAdUnitId": "b1", "disableAutoBannerTimeouts": true}""", "env")
        // This second call is ignored. After init, overrideAnalyticSegment is still 3 and not 4,
        // so only the first initIfNeeded config takes effect.
        SayKitBridge.initIfNeeded("""{"overrideAnalyticSegment": 4}""", "env")
        eventually { SayKitBridge.isInitialized() }
        eventually { states.size == 6 }
        // States arrive numbered 1 through 6, each exactly once and in order, and the last one
        // reports progress 1.
        assertEquals((1..6).toList(), states.map { it.first })
        assertEquals(1f, states.last().second)
        assertEquals(3, SayKitCore.getConfig().overrideAnalyticSegment)
        assertEquals(1700000000, SayKitBridge.getRequestConfigTimestamp())
        assertEquals(5, SayKitBridge.getSubscriptionExpirationTimestamp())
        eventually { AdsManager.isInitialized() }
        // While premium is on, no banner is attached, even though the config supplied a banner
        // unit id.
        assertNull(JobsTest.banner(activity))
        SayKitBridge.disablePremium()
        assertFalse(SayKitBridge.isPremium())
        eventually { !JsonParser.parseString(storage.readText()).asJsonObject["isPremium"].asBoolean }
        // Turning premium off lets the banner appear without another init call.
        eventually { JobsTest.banner(activity) != null }
    }

    @Test
    fun runtimeInfoAndVersions() {
        ServiceLocator.init(app)
        val info = JsonParser.parseString(SayKitBridge.getRuntimeInfo()).asJsonObject
        // The runtime info JSON has exactly these six keys and no others.
        assertEquals(setOf("deviceModel", "deviceOs", "idfa", "idfv", "language", "version"), info.keySet())
        // Robolectric's default locale is English, so the language is en.
        assertEquals("en", info["language"].asString)
        assertEquals(SayKitBridge.getRuntimeInfoAppVersion(), SayKitBridge.getAppVersionOriginalName())
        assertEquals(2023110200, SayKitBridge.getSdkVersionCode())
        assertEquals("23.11.2.0", SayKitBridge.getSdkVersionName())
        // create maps a Unity code back to its enum value, and it also accepts the ISO code uk.
        assertEquals(SayKitLanguage.Russian, SayKitLanguage.create(SayKitLanguage.Russian.unityCode))
        assertEquals(SayKitLanguage.Ukrainian, SayKitLanguage.create("uk"))
    }

    @Test
    fun bridgeJsonInput() {
        val config = BridgeJsonUtils.configParser.parse("""{"appKey": "a", "disableAutoBanner": true}""")
        assertEquals("a", config.appKey)
        assertTrue(config.disableAutoBanner)
        // Fields absent from the JSON take their defaults; overrideAnalyticSegment defaults to -1.
        assertEquals(-1, config.overrideAnalyticSegment)
        // A null input parses to a config with an empty appKey instead of throwing.
        assertEquals("", BridgeJsonUtils.configParser.parse(null).appKey)
        // Values come back typed by the getter: an integer as a Long, a fraction as a Double.
        val params = BridgeJsonUtils.parseParams("""{"s": "x", "n": 3, "d": 1.5, "b": true}""")
        assertEquals("x", params.getString("s"))
        assertEquals(3L, params.getLong("n"))
        assertEquals(1.5, params.getDouble("d"), 0.0)
        assertTrue(params.getBoolean("b"))
        val frames = BridgeJsonUtils.parseStackTrace("""[{"className": "Game", "methodName": "Update", "fileName": "Game.cs", "lineNumber": 7}]""")
        assertArrayEquals(arrayOf(StackTraceElement("Game", "Update", "Game.cs", 7)), frames)
        // Malformed stack-trace JSON yields an empty array instead of an exception.
        assertEquals(0, BridgeJsonUtils.parseStackTrace("not json").size)
    }

    @Test
    fun requestsGoToTheConfiguredServer() = runBlocking {
        ServiceLocator.init(app)
        System.setProperty("pellevan.server", server.url)
        ConfigRoutes.configs["h"] = "{}"
        // The request names another host, yet the local route for h answers it, so fetches go to
        // the configured server. On success the pair is (body, empty error).
        assertEquals("{}" to "", HttpFetcher.getString("https://app.remote-config.example/config/h", 5))
        val (data, error) = HttpFetcher.getString("https://app.remote-config.example/config/missing", 5)
        // A config key with no route gives empty data and a non-empty error message.
        assertTrue(data.isEmpty() && error.isNotEmpty())
    }

    companion object {
        /**
         * One server serves the whole class. It is created on first access and shared by every
         * test.
         */
        val server by lazy { PromoServer() }
    }
}
