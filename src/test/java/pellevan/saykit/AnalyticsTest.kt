/*
 * Exercises analytics end to end. The first test tracks game events, flushes them to a local
 * server and checks their fields. It then makes the server fail, checks that an event is stored,
 * and checks that the event goes out once the server recovers. The second test checks which
 * impression ping events fire and that Firebase receives logged events. Both tests share SDK state
 * through ServiceLocator.init, so the first resets its globals in its finally block.
 */
package pellevan.saykit

import android.os.Bundle
import android.provider.Settings
import com.google.firebase.analytics.FirebaseAnalytics
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import pellevan.saykit.core.AdsAnalytics
import pellevan.saykit.core.ConfigJsonParser
import pellevan.saykit.core.EventQueue
import pellevan.saykit.core.ImpressionLogManager
import pellevan.saykit.core.ImpressionRecord
import pellevan.saykit.core.RemoteConfigManager
import pellevan.saykit.core.ServiceLocator
import pellevan.saykit.core.Timestamps
import pellevan.stubs.AnalyticsRoutes
import pellevan.stubs.PromoServer

/** The event pipeline against the stand-in server, the ping-event rule of the impression log, Firebase events. */
@RunWith(RobolectricTestRunner::class)
class AnalyticsTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Polls up to 100 times, sleeping 100 ms while the condition is false; it never fails by
     * itself, so callers assert afterwards.
     */
    private fun waitFor(condition: () -> Boolean) = repeat(100) { if (!condition()) Thread.sleep(100) }

    /**
     * The most recent event of that name recorded by the server, or null if there is none.
     */
    private fun event(name: String) = AnalyticsRoutes.events.lastOrNull { it["name"].asString == name }

    @Test
    fun eventsReachTheServerAndSurviveItsFailures() {
        val server = PromoServer()
        System.setProperty("pellevan.server", server.url)
        // Set before ServiceLocator.init, and the batch's idfv field is expected to equal it.
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "device-7")
        ServiceLocator.init(app)
        // A periodic ping event without its number is passed over.
        ConfigJsonParser.parseInto(RemoteConfigManager.getConfig(), """{"settings": {"ping_events": "level_completed_every,level_completed_every_2"}}""")
        try {
            SayKit.trackLevelStarted(7, 120, 2, "e1", "e2", "t")
            SayKit.trackLevelCompleted(8, 0, 0, null, null, null)
            SayKit.trackChunkStarted("forest", 3, "{}")
            SayKit.trackChunkCompleted("done")
            // The override is set before trackScreen, so the screen event carries level 40; the
            // finally block resets it with -1.
            SayKit.Debug.overrideTrackLevel(40)
            SayKit.trackScreen("shop")
            AdsAnalytics.startSending()
            waitFor { event("screen") != null }
            val level = event("level_started")!!
            assertEquals(listOf(7, 120, 2), listOf(level["param1"].asInt, level["param2"].asInt, level["param3"].asInt))
            assertEquals(listOf("e1", "e2", "t"), listOf(level["extra"].asString, level["extra2"].asString, level["tag"].asString))
            val chunk = event("chunk_completed")!!
            assertEquals(3, chunk["param1"].asInt)
            assertEquals("forest", chunk["extra"].asString)
            assertEquals(40, event("screen")!!["level"].asInt)
            // Level 8 is the only completed level tracked, and level_completed_every_2 is expected
            // among the sent events.
            assertTrue(event("level_completed_every_2") != null)
            assertEquals("device-7", AnalyticsRoutes.batches.last()["idfv"]?.asString)

            // While the server fails, an event stays stored (a new queue reads it back) and goes out later.
            AnalyticsRoutes.failing = true
            AdsAnalytics.track("sk_offline", immediately = true, urgent = true)
            Thread.sleep(500)
            // The failed send leaves the event in events.json, and a new EventQueue reading the
            // same storage sees it.
            assertTrue(File(ServiceLocator.storageLocations.storageDir, "events.json").readText().contains("sk_offline"))
            assertTrue(EventQueue().peek(100).any { it.name == "sk_offline" })
            assertTrue(event("sk_offline") == null)
            AnalyticsRoutes.failing = false
            AdsAnalytics.track("sk_online", urgent = true)
            waitFor { event("sk_online") != null }
            // Sending sk_online after recovery is expected to deliver the stored sk_offline event
            // too.
            assertTrue(event("sk_offline") != null)
        } finally {
            // Clears the level override, the server and the redirect property, so later tests do
            // not send to a closed server.
            SayKit.Debug.overrideTrackLevel(-1)
            server.close()
            System.clearProperty("pellevan.server")
        }
    }

    @Test
    fun pingEventsFireOnlyWhenConfiguredAndFirebaseGetsEvents() {
        ServiceLocator.init(app)
        ConfigJsonParser.parseInto(RemoteConfigManager.getConfig(), """{"ads_settings": {"ping_events": "imp_d1_1,imp_d1_3"}}""")
        val firebase = FirebaseAnalytics.getInstance(app)
        ImpressionLogManager.start()
        // An hour after the first start is day 1.
        repeat(3) { ImpressionLogManager.logImpression(ImpressionRecord("i", Timestamps.now() + 3600), 0f) }
        val names = firebase.events.map { it.first }
        // Of the three impressions, only the first and the third match the configured imp_d1_1 and
        // imp_d1_3 names.
        assertEquals(listOf("imp_d1_1", "imp_d1_3"), names.filter { it.startsWith("imp_") })

        SayKit.logFirebaseEvent("bonus", 2f, Bundle().apply { putString("place", "shop") })
        val bonus = firebase.events.last { it.first == "bonus" }.second!!
        // logFirebaseEvent stores the value under value in the bundle, next to the caller's own
        // keys.
        assertEquals(listOf(2f, "shop"), listOf(bonus.getFloat("value"), bonus.getString("place")))
    }
}
