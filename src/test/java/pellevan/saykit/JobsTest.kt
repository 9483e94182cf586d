/*
 * Drives the SDK through its engine bridge in Robolectric, one area per test: banner placement,
 * Crashlytics and user properties, config update callbacks, language and localized texts, the push
 * token, device facts and links, and the catalogue. The SDK stays started for the whole JVM.
 * start() serves the config, registers the shared host callback and attaches a new activity on
 * every call, but only the first call sets the thermal status. The companion keeps the server and
 * the callback lists that every test reads, and tests wait through eventually, which advances the
 * main looper clock.
 */
package pellevan.saykit

import android.Manifest
import android.app.Activity
import android.app.ActivityManager
import android.app.Application
import android.app.Instrumentation
import android.content.Intent
import android.os.Looper
import android.os.PowerManager
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import com.applovin.mediation.ads.MaxAdView
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.messaging.FirebaseMessaging
import java.io.File
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.util.ReflectionHelpers
import pellevan.bridge.unity.SayKitBridge
import pellevan.bridge.unity.SayKitBridgeCallback
import pellevan.saykit.core.AdsManager
import pellevan.saykit.core.ServiceLocator
import pellevan.shared.catalogue.PlayerHolder
import pellevan.shared.catalogue.SayCatalogueActivity
import pellevan.stubs.ConfigRoutes
import pellevan.stubs.PromoServer

/** Banner, crash reports, config updates, language, push token, device facts and the catalogue, through the bridge. */
@RunWith(RobolectricTestRunner::class)
class JobsTest {
    private val app = RuntimeEnvironment.getApplication()

    /** Starts the SDK once per JVM; each test brings its own activity. */
    private fun start(): Activity {
        System.setProperty("pellevan.server", server.url)
        // Keyed by game to match the appKey below. gdpr_privacy_url is the message later returned
        // as the privacy link.
        ConfigRoutes.configs["game"] = """{"runtime": {"status": 1}, "game_settings": {"speed": 2}, "game_messages": [
            {"key": "hi", "english": "Hi {1}", "russian": "Привет {1}"}, {"key": "bye", "english": "Bye"},
            {"key": "gdpr_privacy_url", "english": "https://example.com/privacy"}]}"""
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        // Registered before init, so config updates, tokens and catalogue shows land in the
        // companion lists.
        SayKitBridge.setCallback(host)
        val activity = Robolectric.buildActivity(HostActivity::class.java).setup().get()
        SayKit.attachActivity(activity)
        // True only for the first start in this JVM; later calls find the SDK already initialized
        // and skip the thermal setup.
        val fresh = !SayKitBridge.isInitialized()
        SayKitBridge.initIfNeeded("""{"appKey": "game", "bannerAdUnitId": "b1", "disableAutoBannerTimeouts": true,
            "customNotificationRequest": true}""", "env")
        // The device runs hot; Robolectric drops the SDK's thermal listener after the test that registered it.
        val power = shadowOf(app.getSystemService(PowerManager::class.java))
        // On the first start, the wait also covers registration of the thermal listener, so the
        // status set next reaches it.
        eventually { SayKitBridge.isInitialized() && AdsManager.isInitialized() && (!fresh || power.thermalStatusListeners.any()) }
        if (fresh) power.setCurrentThermalStatus(PowerManager.THERMAL_STATUS_SEVERE)
        return activity
    }

    /** The SDK keeps the first test's application, so its links start through that one's instrumentation. */
    private fun openedUrl(): String? {
        // Reads mMainThread from the application's base context, gets its Instrumentation, and
        // takes the next started activity from that instrumentation's shadow. Taking it also
        // removes it, so each link can be read only once.
        val thread = ReflectionHelpers.getField<Any>((ServiceLocator.context as Application).baseContext, "mMainThread")
        val shadow = shadowOf(ReflectionHelpers.callInstanceMethod<Instrumentation>(thread, "getInstrumentation"))
        return ReflectionHelpers.callInstanceMethod<Intent?>(shadow, "getNextStartedActivity")?.dataString
    }

    @Test
    fun bannerSitsAtTheBottomUnlessHiddenOrPremium() {
        val activity = start()
        SayKitBridge.hideBanner()
        eventually { banner(activity) == null }
        SayKitBridge.showBanner()
        eventually { banner(activity) != null }
        // The banner box's height equals the size the bridge reports for the banner background.
        assertEquals(SayKitBridge.getBackgroundBannerSize(), banner(activity)!!.layoutParams.height)
        SayKitBridge.enablePremium()
        eventually { banner(activity) == null }
        SayKitBridge.showBanner()
        // showBanner while premium must not add a banner; this is checked right after one idle
        // instead of by waiting.
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(banner(activity))
        SayKitBridge.disablePremium()
        // Leaving premium is expected to bring the banner back without another showBanner call.
        eventually { banner(activity) != null }
    }

    @Test
    fun crashReportsAndUserPropertiesReachFirebase() {
        start()
        SayKitBridge.logCrashlytics("level 3")
        SayKitBridge.setCrashlyticsParam("build", "qa")
        // The stack trace JSON has one frame, which becomes the single element of the recorded
        // exception's trace.
        SayKitBridge.logCrashlyticsException("boom", """[{"className": "Game", "methodName": "Update"}]""")
        SayKitBridge.setFirebaseUserProperty("segment", "b")
        val crashlytics = FirebaseCrashlytics.getInstance()
        assertEquals(listOf("level 3", "qa"), listOf(crashlytics.logs.last(), crashlytics.customKeys["build"]))
        assertEquals(listOf("boom", "Game"), crashlytics.exceptions.last().let { listOf(it.message, it.stackTrace.single().className) })
        assertEquals("b", FirebaseAnalytics.getInstance(app).userProperties["segment"])
    }

    @Test
    fun configUpdatesReachTheGame() {
        start()
        eventually { updates.isNotEmpty() }
        // The callback passes the path of the saved config file, and that file contains the
        // game_settings text.
        assertEquals(SayKit.getRemoteConfigPath(), updates.last())
        assertTrue(File(updates.last()!!).readText().contains("\"speed\""))
        val before = updates.size
        assertTrue(SayKitBridge.requestRemoteConfigUpdate())
        // A requested update is expected to return true and to add one more callback.
        eventually { updates.size > before }
    }

    @Test
    fun languageOverrideAndLocalizedTexts() {
        start()
        SayKitBridge.overrideSystemLanguage(SayKitLanguage.Russian.unityCode)
        // The override takes the language's unityCode, and getCurrentLanguage answers with the
        // same code.
        assertEquals(SayKitLanguage.Russian.unityCode, SayKitBridge.getCurrentLanguage())
        assertEquals("Привет Ann", SayKitBridge.getLocalizedString("hi", "Ann", null, null, null, null))
        // bye has no Russian text, so the tuple marks its English text as the default.
        assertEquals("""{"isDefault":true,"text":"Bye"}""", SayKitBridge.getLocalizedTuple("bye", null, null, null, null, null))
        assertTrue(SayKitBridge.hasLocalizedMessage("bye"))
    }

    @Test
    fun pushTokenComesOnlyOnRequest() {
        start()
        assertEquals("", SayKitBridge.getNotificationToken())
        SayKitBridge.requestNotificationToken()
        eventually { tokens.isNotEmpty() }
        // The token is empty until requested. After the request, the callback gets
        // FirebaseMessaging.TOKEN and the getter returns the same value.
        assertEquals(listOf(FirebaseMessaging.TOKEN, FirebaseMessaging.TOKEN), tokens + SayKitBridge.getNotificationToken())
    }

    @Test
    fun deviceFactsPagesAndLogs() {
        start()
        val memory = ActivityManager.MemoryInfo().apply { totalMem = 3072L shl 20; availMem = 1024L shl 20 }
        shadowOf(ServiceLocator.context.getSystemService(ActivityManager::class.java)).setMemoryInfo(memory)
        // Memory is set in bytes, as 3072 and 1024 shifted left by 20. The bridge is expected to
        // report units of 2^20 bytes: 1024 free and 3072 total.
        assertEquals(listOf(1024, 3072), listOf(SayKitBridge.getFreeMemory(), SayKitBridge.getTotalMemory()))
        // severe is the status the first start() set.
        assertEquals("severe", SayKitBridge.getThermalState())
        assertEquals("https://example.com/privacy", SayKitBridge.getPrivacyPolicyLink())
        val url = SayKitBridge.openSupportPage("a b")!!
        // The extra argument is URL-encoded, so a b ends the support link as a%20b.
        assertTrue(url, url.startsWith("https://live.vendor.example/support/game?idfv=") && url.endsWith("&extra=a%20b"))
        assertEquals(url, openedUrl())
        SayKitBridge.openGooglePlaySubscriptionCenter("vip")
        // The subscription center link carries the sku and the app's package name.
        assertEquals("https://play.google.com/store/account/subscriptions?sku=vip&package=" + app.packageName, openedUrl())
        ShadowLog.clear()
        SayKitBridge.disableLogs()
        SayKit.initIfNeeded(SayKitConfig(), null) // a second start only writes a log line
        SayKit.Debug.setLogsEnabled(true)
        SayKit.initIfNeeded(SayKitConfig(), null)
        // With logs disabled, the first repeated start writes nothing; after logs are turned back
        // on, the second writes exactly one started earlier line.
        assertEquals(1, ShadowLog.getLogsForTag("SayKit").count { "started earlier" in it.msg })
    }

    @Test
    fun catalogueOpensReportsItsShowAndSendsOffers() {
        start()
        eventually { PlayerHolder.url != null }
        SayKitBridge.showSayCatalogue("menu", "{}")
        eventually { shadowOf(app).peekNextStartedActivity() != null }
        // Builds the catalogue activity from the intent the bridge started.
        Robolectric.buildActivity(SayCatalogueActivity::class.java, shadowOf(app).nextStartedActivity).setup()
        val page = PlayerHolder.page!!.view
        // After the page reports that it finished loading, the host callback is expected to hold
        // the placement menu.
        shadowOf(page).webViewClient.onPageFinished(page, PlayerHolder.url)
        assertEquals(listOf("menu"), shown)
        SayKitBridge.trackSayCatalogueOffer("shop")
        eventually { ConfigRoutes.requests.any { it.startsWith("GET /live/catalogue/offer") && "source=shop" in it } }
    }

    companion object {
        /** Runs the main looper 100 ms at a time until the check holds. */
        fun eventually(check: () -> Boolean) {
            // Up to 100 rounds, each advancing the looper clock by 100 ms and sleeping 50 ms, then
            // a final assertion.
            repeat(100) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
                if (check()) return else Thread.sleep(50)
            }
            assertTrue(check())
        }
        /** The box at the bottom of the activity's content that holds the ad network's banner view. */
        fun banner(activity: Activity) = activity.findViewById<ViewGroup>(android.R.id.content)!!.let { c ->
            (0 until c.childCount).map { c.getChildAt(it) }.firstOrNull {
                (it.layoutParams as FrameLayout.LayoutParams).gravity == Gravity.BOTTOM && (it as? ViewGroup)?.getChildAt(0) is MaxAdView
            }
        }
        /**
         * These values live in the companion so they outlast each test instance, like the SDK that
         * stays started for the whole JVM.
         */
        val server by lazy { PromoServer() }
        val updates = mutableListOf<String?>()
        val tokens = mutableListOf<String?>()
        val shown = mutableListOf<String?>()
        val host = object : SayKitBridgeCallback {
            override fun onAdShown(impressionId: String?, adUnitId: String?, adType: String?, networkName: String?) {}
            override fun onInAppProductChecked(result: String?) {}
            override fun onInitStateChanged(number: Int, progress: Float) {}
            override fun onInterstitialClosed() {}
            override fun onRewardedClosed(isRewarded: Boolean) {}
            override fun onNotificationTokenReceived(token: String?) { tokens += token }
            override fun onRemoteConfigUpdated(path: String?) { updates += path }
            override fun onSayCatalogueShown(offer: String?) { shown += offer }
        }
    }
}
