/*
 * Robolectric tests show a loaded ad in SayPromoAdActivity and step it through its stages: video,
 * playable web page, end card and store page, then close. show loads an ad from the shared server
 * and passes a callback that records each event in reports. It then builds the activity from the
 * intent the show call started, and end destroys that activity if the test left it alive.
 * Countdowns and delays advance by idling the main looper over virtual milliseconds. Image loads
 * and server tracking requests are polled in real time. ScriptsShadow records every script given
 * to a WebView, so the device-name injection can be checked.
 */
package pellevan.saypromo

import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.view.View
import android.webkit.ValueCallback
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import java.time.Duration
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowStatFs
import org.robolectric.shadows.ShadowWebView
import pellevan.saypromo.cache.AdScreenItem
import pellevan.saypromo.cache.SayPromoAdActivity
import pellevan.saypromo.cache.SayPromoExternalPageActivity
import pellevan.saypromo.cache.VideoPlayerView
import pellevan.saypromo.cache.WebPlayerView

/** Keeps every script a page is given, where Robolectric's own WebView keeps only the last. */
@Implements(WebView::class)
class ScriptsShadow : ShadowWebView() {
    @Implementation
    override fun evaluateJavascript(script: String, callback: ValueCallback<String>?) {
        // The list lives in the companion, so scripts from earlier pages stay in it, and checks
        // look for any match.
        scripts += script
        // Calling through keeps Robolectric's own last-script record and callback handling.
        super.evaluateJavascript(script, callback)
    }

    companion object {
        val scripts = mutableListOf<String>()
    }
}

@RunWith(RobolectricTestRunner::class)
class AdShowTest {
    private val app = RuntimeEnvironment.getApplication()
    private val server = StandInServer.server
    /**
     * Event names from the show callback, in arrival order. An error adds its message instead.
     */
    private val reports = mutableListOf<String>()
    /**
     * show sets this and end reads it, so every test must call show first.
     */
    private lateinit var screen: ActivityController<SayPromoAdActivity>

    /** Loads the stand-in server's ad (video, playable, end card, store page) and shows it. */
    private fun show(): SayPromoAdActivity {
        ShadowBuild.setManufacturer("Bob's") // the device name the pages get
        // The cache root gets 1 shl 20 available blocks. At 4096 bytes per block, as LoadTest's
        // free / 4096 assumes, that is 4 GiB free, well above any space check.
        ShadowStatFs.registerStats(AppComponentProvider.get(app).storage.rootDir, 1, 1, 1 shl 20)
        val ad = SayPromo(app).createAd("menu")
        val loaded = CountDownLatch(1)
        ad.load(object : SayPromoAdLoadCallback {
            override fun onSuccess() = loaded.countDown()
            override fun onError(error: SayPromoAdLoadError) = println(error.message)
        })
        // Load errors are only printed, so a failed load shows up as this latch timing out after
        // 10 s.
        assertTrue(loaded.await(10, TimeUnit.SECONDS))
        ad.show(AdScreenItem(app), object : SayPromoAdShowCallback {
            override fun onDisplayed() { reports += "displayed" }
            override fun onClick() { reports += "click" }
            override fun onHidden() { reports += "hidden" }
            override fun onError(error: SayPromoAdShowError) { reports += error.message }
        })
        // show starts the ad activity through the application. The recorded intent is taken here,
        // and the activity is created and resumed from it.
        screen = Robolectric.buildActivity(SayPromoAdActivity::class.java, shadowOf(app).nextStartedActivity).setup()
        return screen.get()
    }

    @After
    fun end() {
        // Skips a screen the test has already destroyed, as the error test does.
        if (!screen.get().isDestroyed) screen.destroy()
    }

    /**
     * Runs the main-looper tasks due within ms of virtual time; idle(0) runs only the tasks due
     * now.
     */
    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
    /**
     * performClick returns true only when a click listener is set, so false means close is not
     * active yet. idle(0) then runs whatever the click posted.
     */
    private fun SayPromoAdActivity.close() = findViewById<View>(R.id.sp_close_container)!!.performClick().also { idle(0) }
    private fun SayPromoAdActivity.text(id: Int) = findViewById<TextView>(id)!!.text.toString()
    private fun SayPromoAdActivity.video() = shadowOf(findViewById<VideoPlayerView>(R.id.sp_video_player)!!)
    private fun SayPromoAdActivity.web() = findViewById<WebPlayerView>(R.id.sp_web_player)!!

    private fun SayPromoAdActivity.awaitImage(id: Int) {
        // The image decodes off the main thread. This polls up to 50 times, 100 ms apart, and on
        // failure names the view's resource entry.
        repeat(50) { idle(0); if (findViewById<ImageView>(id)!!.drawable is BitmapDrawable) return else Thread.sleep(100) }
        throw AssertionError("no bitmap in ${resources.getResourceEntryName(id)}")
    }

    private fun awaitRequest(path: String) {
        // Tracking requests are sent in the background. This polls the server's request log for
        // about 5 s.
        repeat(50) { if (server.requests.any { it.startsWith(path) }) return else Thread.sleep(100) }
        throw AssertionError("no request $path in ${server.requests}")
    }

    @Test
    @Config(shadows = [ScriptsShadow::class])
    fun showRunsVideoPlayableAndEndCardThenCloses() {
        val screen = show()
        assertEquals(listOf("displayed"), reports)
        awaitRequest("/track/impression")
        // Progress of 1000 out of 5000 goes straight to the view model, and the progress view must
        // then be visible.
        screen.adViewModel.onProgress(1000, 5000)
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.sp_progress)!!.visibility)
        // Completing the video moves the ad on to the playable page.
        screen.video().onCompletionListener.onCompletion(null)
        assertEquals(View.VISIBLE, screen.web().visibility)
        assertTrue(shadowOf(screen.web()).lastLoadedUrl.endsWith("_playable.html"))
        // The device-name script is sent only after the page finishes loading, so the finish is
        // simulated before the scripts are checked.
        screen.web().webViewClient.onPageFinished(screen.web(), null)
        assertTrue(ScriptsShadow.scripts.any { it.startsWith("window.sayPromoBridge.setDeviceName(\"Bob's ") })
        screen.awaitImage(R.id.sp_store_native_image) // loaded beside the end card's image
        screen.awaitImage(R.id.sp_splash_image)
        // After 3 s the playable's close is active. Clicking it moves to the end card, whose title
        // comes from the ad.
        idle(3000)
        assertTrue(screen.close())
        assertEquals("Example Game", screen.text(R.id.sp_splash_title))
        // The end card's close needs 2 s more. Clicking it hides the ad, finishes the activity and
        // sends the close tracking request.
        idle(2000)
        assertTrue(screen.close())
        assertEquals(listOf("displayed", "hidden"), reports)
        assertTrue(screen.isFinishing)
        awaitRequest("/track/close")
    }

    @Test
    fun closeCountsDownThenSkipsToThePlayable() {
        val screen = show()
        // The video close counts down from 5. At 4 s it shows 1 and still refuses; at 5 s the
        // click is accepted and skips to the playable.
        assertEquals("5", screen.text(R.id.sp_close_text))
        assertFalse(screen.close())
        idle(4000)
        assertEquals("1", screen.text(R.id.sp_close_text))
        assertFalse(screen.close())
        idle(1000)
        assertTrue(screen.close())
        assertEquals(View.VISIBLE, screen.web().visibility)
        // The playable's close appears after a silent 3 s delay.
        idle(2000)
        assertFalse(screen.close())
        idle(1000)
        assertTrue(screen.close())
    }

    @Test
    fun tapsOpenTheStorePageWhereOnlyTheFirstClickCounts() {
        val screen = show()
        // The logo opens the privacy page without being reported as an ad click.
        screen.findViewById<View>(R.id.sp_logo)!!.performClick()
        assertEquals("https://saypromo.net/privacy", shadowOf(screen).nextStartedActivity.dataString)
        screen.video().onCompletionListener.onCompletion(null)
        Thread.sleep(600) // taps count from AdConstants.tapDelay after the stage starts
        // A tap at (10, 20) on the playable opens the external store page, and that intent is used
        // to build the page's activity.
        WebPlayerView.getListener(screen.web())!!.onPosition(10f, 20f)
        val intent = shadowOf(screen).nextStartedActivity
        val page = Robolectric.buildActivity(SayPromoExternalPageActivity::class.java, intent).setup().get()
        val pageWeb = page.findViewById<WebPlayerView>(R.id.sp_web_player)!!
        assertTrue(shadowOf(pageWeb).lastLoadedUrl.endsWith("_store.html"))
        WebPlayerView.getListener(pageWeb)!!.onPosition(1f, 2f)
        WebPlayerView.getListener(pageWeb)!!.onPosition(3f, 4f)
        // Two further taps on the store page add nothing, so reports holds a single click.
        assertEquals(listOf("displayed", "click"), reports)
        // The click is also tracked, with origin external_page.
        awaitRequest("/track/click?origin=external_page")
        // Back on the store page finishes it.
        page.onBackPressed()
        assertTrue(page.isFinishing)
    }

    @Test
    fun aVideoErrorOrAnUnclosedScreenEndsTheAdWithAnError() {
        // A video error ends the ad. After displayed comes the error, whose message starts with
        // Video:, and then a hide tracking request.
        show().video().onErrorListener.onError(null, 1, 0)
        assertEquals("displayed", reports[0])
        assertTrue(reports[1].startsWith("Video: "))
        awaitRequest("/track/hide")
        // show replaces screen, so end only sees this second activity, which is destroyed here
        // without a close and reports the error Finished.
        show()
        screen.destroy()
        assertEquals("Finished", reports.last())
    }
}
