/*
 * Checks that the place and group rules in the remote config decide whether fullscreen ads may
 * show. The test installs a config with six places and waits for the config and both ad types to
 * load. It then queries availability before and after one interstitial is shown, and finally shows
 * a rewarded ad, recording what the ad-shown callback reports.
 */
package pellevan.saykit

import android.os.Looper
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import pellevan.saykit.core.ActivityBinder
import pellevan.saykit.core.AdsManager
import pellevan.saykit.core.RemoteConfigManager
import pellevan.saykit.core.ServiceLocator
import pellevan.stubs.ConfigRoutes
import pellevan.stubs.PromoServer

/** The place and group rules of the config decide which fullscreen ads may show; close callbacks reach the game. */
@RunWith(RobolectricTestRunner::class)
class AdsRulesTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Each round advances the Robolectric main looper clock by 100 ms, for up to 200 rounds with a
     * short real sleep between them; it fails only if the check still does not hold after that.
     */
    private fun eventually(check: () -> Boolean) {
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            if (check()) return
            Thread.sleep(5)
        }
        assertTrue(check())
    }

    @Test
    fun placeAndGroupRules() = runBlocking {
        System.setProperty("pellevan.server", server.url)
        ServiceLocator.init(app)
        // Expected outcomes before any ad is shown: menu has status off, so both ad types are
        // refused. level and shop belong to groups with no interstitial counted yet, so they pass.
        // intro's group blocks ads for 1000 s after start, so it is refused.
        ConfigRoutes.configs[""] = """{"runtime": {"status": 1},
            "ads_settings": {"maxsdk_enabled": "1", "maxsdk_interstitial_id": "inter-1", "maxsdk_rewarded_id": "rew-1"},
            "ads_places": [{"place": "menu", "group": "off", "status": "off"},
                {"place": "level", "group": "period", "status": "skip"},
                {"place": "chest", "group": "period", "status": "always"},
                {"place": "shop", "group": "gap", "status": "skip"},
                {"place": "boss", "group": "forced", "status": "skip"},
                {"place": "intro", "group": "late", "status": "skip"}],
            "ads_groups": [{"group": "period", "skip_period_duration": 600, "skip_period_limit": 1},
                {"group": "gap", "skip_after_interstitial": 1000},
                {"group": "forced", "skip_after_interstitial": 1000, "force_impression_every": 1},
                {"group": "late", "skip_after_start": 1000}]}"""
        RemoteConfigManager.awaitInitialized()
        ActivityBinder.setCurrentActivity(Robolectric.buildActivity(HostActivity::class.java).setup().get())
        AdsManager.initialize()
        // Both ad types must be loaded first, so the availability checks below depend only on the
        // rules.
        eventually { AdsManager.isInterstitialLoaded() && AdsManager.isRewardedLoaded() }
        Thread.sleep(1100) // the group gaps count whole seconds

        assertFalse(SayKit.isInterstitialAvailable("menu", 0))
        assertFalse(SayKit.isRewardedPlacementAvailable("menu"))
        assertTrue(SayKit.isRewardedPlacementAvailable("level"))
        assertFalse(SayKit.isInterstitialAvailable("intro", 0))
        assertTrue(SayKit.isInterstitialAvailable("shop", 0))

        val shown = mutableListOf<String?>()
        SayKit.Callbacks.setAdShownCallback { _, adUnitId, adType, _ -> shown += "$adType:$adUnitId" }
        var closed = 0
        assertTrue(SayKit.showInterstitial("level", 0) { closed++ })
        eventually { closed == 1 }
        // The ad unit id comes from maxsdk_interstitial_id in the config.
        assertEquals(listOf("interstitial:inter-1"), shown)
        // One ad per skip period, a gap after each interstitial unless impressions are forced.
        eventually { AdsManager.isInterstitialLoaded() }
        Thread.sleep(1100)
        // After one show, level's group has used its limit of one per 600 s period, and shop's
        // group blocks ads for 1000 s after an interstitial. boss has the same gap, but its
        // force_impression_every of 1 is expected to let it through.
        assertFalse(SayKit.isInterstitialAvailable("level", 0))
        assertFalse(SayKit.isInterstitialAvailable("shop", 0))
        assertTrue(SayKit.isInterstitialAvailable("boss", 0))

        var rewarded: Boolean? = null
        // chest has status always; its reward callback is expected to get true, and the last shown
        // entry should name rew-1.
        assertTrue(SayKit.showRewarded("chest") { rewarded = it })
        eventually { rewarded != null }
        assertEquals(true, rewarded)
        assertEquals("rewarded:rew-1", shown.last())
    }

    /**
     * Lazy, so one server is made for this class.
     */
    private companion object {
        val server by lazy { PromoServer() }
    }
}
