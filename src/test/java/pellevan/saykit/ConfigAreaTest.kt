/*
 * Tests remote config, localization, live updates and the catalogue in one SDK instance. setUp
 * routes requests to the class's single server and clears the recorded requests, so each test sees
 * only its own. Each test then serves a config built by config(hash), waits for it, drives one
 * area and checks the requests the server recorded.
 */
package pellevan.saykit

import java.io.File
import kotlin.time.Duration
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import pellevan.saykit.core.LiveUpdatesTimer
import pellevan.saykit.core.LocaleProvider
import pellevan.saykit.core.Localizer
import pellevan.saykit.core.LocalizerContext
import pellevan.saykit.core.RemoteConfigManager
import pellevan.saykit.core.ServiceLocator
import pellevan.shared.catalogue.PlayerHolder
import pellevan.shared.platform.CatalogueManager
import pellevan.stubs.ConfigRoutes
import pellevan.stubs.PromoServer

/** Remote config (v1, v2 blocks, migration), localization, live updates and the catalogue against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class ConfigAreaTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // One server for the class: the SDK's HTTP client reads its address once.
        System.setProperty("pellevan.server", server.url)
        ServiceLocator.init(app)
        ConfigRoutes.requests.clear()
    }

    /**
     * Up to 50 checks 100 ms apart, about 5 s, followed by a final assertion.
     */
    private fun eventually(check: () -> Boolean) {
        repeat(50) { if (check()) return else Thread.sleep(100) }
        assertTrue(check())
    }

    /**
     * The hash field takes the argument. menu maps to group g1 with skip_after_start 30. hello has
     * English and Russian texts, while bye has only English.
     */
    private fun config(hash: String) = """{"runtime": {"status": 1, "hash": "$hash", "timestamp": 1700000000},
        "ads_places": [{"place": "menu", "group": "g1", "status": "skip", "type": "interstitial"}],
        "ads_groups": [{"group": "g1", "skip_after_start": 30}],
        "game_messages": [{"key": "hello", "english": "Hi {1}", "russian": "Привет {1}"}, {"key": "bye", "english": "Bye"}],
        "game_settings": {"speed": 2}}"""

    @Test
    fun configComesAsJsonThenAsBlocks() = runBlocking {
        ConfigRoutes.configs[""] = config("")
        RemoteConfigManager.awaitInitialized()
        // With no stored hash yet, the first request is expected to lack v=2.
        assertFalse(ConfigRoutes.requests.last().contains("v=2"))
        ConfigRoutes.configs[""] = config("h1").replace("\"skip_after_start\": 30", "\"skip_after_start\": 45")
        RemoteConfigManager.awaitInitialized()
        // Two loads are awaited. The latest request is then expected to carry v=2 and hash=h1, and
        // the new skip value to be applied.
        RemoteConfigManager.awaitInitialized()
        assertTrue(ConfigRoutes.requests.last().contains("v=2") && ConfigRoutes.requests.last().contains("hash=h1"))
        val cfg = RemoteConfigManager.getConfig()
        // menu resolves to g1, whose skip_after_start went from 30 to 45 in the served config.
        assertEquals(45, cfg.findAdsGroup(cfg.findAdsPlace("menu")!!.group)!!.skip_after_start)
        assertEquals("""{"speed":2}""", cfg.gameSettingsJson)
        assertTrue(File(RemoteConfigManager.getConfigFilePath()).readText().contains("\"hash\":\"h1\""))
        assertTrue(RemoteConfigManager.requestRefreshIfStale())
        // The first call is expected to start a refresh, and an immediate second call not to.
        assertFalse(RemoteConfigManager.requestRefreshIfStale())
        ConfigRoutes.reloadConfig = 1
        ConfigRoutes.requests.clear()
        // With reloadConfig set, a manual reload from source 1.2 is expected to post that source
        // to /live/migrate and then fetch the config again.
        RemoteConfigManager.reloadConfigManually("1.2")
        assertTrue(ConfigRoutes.requests.any { it.startsWith("POST /live/migrate") && it.endsWith("""{"source":"1.2"}""") })
        assertTrue(ConfigRoutes.requests.last().startsWith("GET /config/"))
    }

    @Test
    fun messagesFollowTheSessionLanguage() = runBlocking {
        ConfigRoutes.configs[""] = config("")
        RemoteConfigManager.awaitInitialized()
        val language = LocaleProvider.create(Unit)
        val localizer = Localizer(object : LocalizerContext {
            override val settings = RemoteConfigManager
            override val session = language
        })
        language.applyLanguage(SayKitLanguage.Russian)
        // hello has a Russian text, so {1} is filled with Ann. bye falls back to its English text
        // as Default, and an unknown key gives NotFound.
        assertEquals(SayKitLocalization.Translated("hello", "Привет Ann"), localizer.localize("hello", "Ann", null, null, null, null))
        assertEquals(SayKitLocalization.Default("bye", "Bye"), localizer.localize("bye", null, null, null, null, null))
        assertEquals(SayKitLocalization.NotFound("nope"), localizer.localize("nope", null, null, null, null, null))
        language.setLanguage(SayKitLanguage.German)
        language.applyLanguage(SayKitLanguage.English)
        language.load()
        // German is set, English is applied, and German is expected after load: setLanguage is
        // what gets restored, while applyLanguage changes only the running session.
        assertEquals(SayKitLanguage.German, language.getLanguage())
    }

    @Test
    fun liveUpdatesSetAdTimingAndKeepCommandHashes() = runBlocking {
        ConfigRoutes.configs[""] = config("")
        RemoteConfigManager.awaitInitialized()
        val saved = File(ServiceLocator.storageLocations.cacheDir, "conversions.json")
        // A saved 1 s timer with no command hashes, for the manager to pick up when it starts.
        saved.writeText("""{"config": {"timer": 1}, "hashes": []}""")
        ConfigRoutes.liveUpdates = """{"ad_timing": {"interstitial_min_playing_time": 30, "interstitial_timeout": 60},
            "commands": [{"hash": "c1", "kind": "fire_event", "string": "lvl_bonus", "int": 3}]}"""
        // Made and started at once, as SayKitCore does, while the game keeps the default threads busy;
        // the saved 1 s timer starts with the first tick.
        repeat(Runtime.getRuntime().availableProcessors().coerceAtLeast(2)) { launch(Dispatchers.Default) { Thread.sleep(1000) } }
        val manager = ServiceLocator.liveUpdateManager
        manager.init()
        // interstitial_min_playing_time 30 and interstitial_timeout 60 from ad_timing are expected
        // to become minPlayingTime and showTimeout.
        eventually { manager.getPlayingTime().minPlayingTime == 30.seconds }
        assertEquals(60.seconds, manager.getPlayingTime().showTimeout)
        assertTrue(ConfigRoutes.requests.any { it.startsWith("GET /live/updates") && it.contains("kind=init") })
        ConfigRoutes.liveUpdates = """{"config": {"enabled": true, "timer": 0}}""" // the timer's answer stops it
        eventually { ConfigRoutes.requests.any { it.startsWith("GET /live/updates") && it.contains("kind=timer") } }
        // After the timer request, the command hash c1 is expected in the saved file.
        assertTrue(saved.readText().contains("c1"))
        // Once stopped, a timer starts again with its old duration.
        val timer = LiveUpdatesTimer(manager.liveUpdatesTimer)
        // UNDISPATCHED runs the collector up to its first suspension at once, so it is listening
        // before startTimer is called.
        val tick = launch(start = CoroutineStart.UNDISPATCHED) { timer.tickFlow().first() }
        timer.startTimer(1.seconds)
        // A zero duration stops the timer between the two 1 s starts; the tick must still arrive
        // within 3 s.
        timer.startTimer(Duration.ZERO)
        timer.startTimer(1.seconds)
        withTimeout(3000) { tick.join() }
    }

    @Test
    fun catalogueGetsItsPageAndReportsOffers() = runBlocking {
        ConfigRoutes.configs[""] = config("")
        RemoteConfigManager.awaitInitialized()
        // initSharedModule fills the same field; it is set directly here so CatalogueManager can
        // start activities from the application.
        CatalogueManager.context = app
        val catalogue = ServiceLocator.sayCatalogManager
        catalogue.init()
        // url and keepPage are the fields CatalogueManager.sendReport writes. After init, a
        // catalogue url with cache=1 and keepPage turned on are expected.
        assertTrue(PlayerHolder.url!!.contains("/catalogue/") && PlayerHolder.url!!.contains("cache=1") && PlayerHolder.keepPage)
        catalogue.show("menu", "{}", null)
        // CatalogueManager.show puts the placement under key_placement in the SayCatalogueActivity
        // intent.
        assertEquals("menu", shadowOf(app).nextStartedActivity.getStringExtra("key_placement"))
        catalogue.trackOffer("shop")
        assertTrue(ConfigRoutes.requests.any { it.startsWith("GET /live/catalogue/offer") && it.contains("source=shop") })
    }

    private companion object {
        val server by lazy { PromoServer() }
    }
}
