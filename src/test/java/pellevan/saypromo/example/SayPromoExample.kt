/*
 * Drives SayPromo the way a mediation layer would, under Robolectric and against StandInServer's
 * server. A token request and an ad load are started back to back, and one latch takes one answer
 * from each, whether success or error. After the wait the ad is shown through a show item, and the
 * screen built from the next started intent is run through setup and destroy.
 */
package pellevan.saypromo.example

import java.io.File
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowStatFs
import pellevan.saypromo.SayPromo
import pellevan.saypromo.SayPromoAdLoadCallback
import pellevan.saypromo.SayPromoAdLoadError
import pellevan.saypromo.SayPromoAdShowCallback
import pellevan.saypromo.SayPromoAdShowError
import pellevan.saypromo.SayPromoTokenCallback
import pellevan.saypromo.StandInServer
import pellevan.saypromo.cache.AdScreenItem
import pellevan.saypromo.cache.SayPromoAdActivity

/** What a mediation layer does with the library: a token, then an ad loaded and shown. */
@RunWith(RobolectricTestRunner::class)
class SayPromoExample {
    @Test
    fun example() {
        StandInServer.server // answers api.saypromo.net on 127.0.0.1
        val app = RuntimeEnvironment.getApplication()
        ShadowStatFs.registerStats(File(app.cacheDir, "SayPromo"), 1, 1, 1 shl 20) // Robolectric's disk has no free space
        val sayPromo = SayPromo(app)
        // The count is two because each callback object counts down once on either path, so a
        // failed token plus a loaded ad still releases the wait.
        val done = CountDownLatch(2)

        sayPromo.requestToken(object : SayPromoTokenCallback {
            override fun onSuccess(token: String) = println("token: $token").also { done.countDown() }
            override fun onError(message: String) = println("token error: $message").also { done.countDown() }
        })
        val ad = sayPromo.createAd("main_menu")
        ad.load(object : SayPromoAdLoadCallback {
            override fun onSuccess() = println("loaded").also { done.countDown() }
            override fun onError(error: SayPromoAdLoadError) = println("load error: ${error.message}").also { done.countDown() }
        })
        // The wait's result is not checked: after ten seconds the show goes ahead even if an
        // answer never came.
        done.await(10, TimeUnit.SECONDS)

        val result = ad.show(AdScreenItem(app), object : SayPromoAdShowCallback {
            override fun onDisplayed() = println("displayed")
            override fun onClick() = println("clicked")
            override fun onHidden() = println("hidden")
            override fun onError(error: SayPromoAdShowError) = println("show error: ${error.message}")
        })
        println("show: ${result.javaClass.simpleName}")
        // Android's part: the screen the show item started comes up, then goes without a close.
        Robolectric.buildActivity(SayPromoAdActivity::class.java, shadowOf(app).nextStartedActivity).setup().destroy()
    }
}
