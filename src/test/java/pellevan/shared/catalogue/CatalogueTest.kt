/*
 * Tests the catalogue screen under Robolectric. open() hands the page url and the keepPage flag to
 * CatalogueManager.sendReport, records shown and event callbacks, shows the "menu" entry and
 * builds SayCatalogueActivity from the intent that started. The tests then call the page's
 * WebViewClient by hand and check the progress and error views, the trackShow script, the reload
 * and close buttons, and whether PlayerHolder keeps the page across activities.
 */
package pellevan.shared.catalogue

import android.net.Uri
import android.view.View
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import pellevan.shared.R
import pellevan.shared.platform.CatalogueManager

@RunWith(RobolectricTestRunner::class)
class CatalogueTest {
    /**
     * Nothing is served at this url: the tests only compare it with the WebView's last loaded url
     * and pass it to the client callbacks themselves.
     */
    private val url = "http://127.0.0.1:1/catalogue.html"
    /**
     * JUnit makes a new instance for each test, so these lists start empty in every test and
     * gather across each open call within one.
     */
    private val shown = mutableListOf<String>()
    private val events = mutableListOf<String>()

    private fun open(keepPage: Boolean): SayCatalogueActivity {
        val app = RuntimeEnvironment.getApplication()
        CatalogueManager.sendReport(url, keepPage)
        CatalogueManager.setShownCallback { shown += it }
        CatalogueManager.setEventCallback { name, value -> events += "$name=$value" }
        CatalogueManager.show(app, "menu", """{"name":"Bob's"}""")
        val intent = shadowOf(app).nextStartedActivity
        return Robolectric.buildActivity(SayCatalogueActivity::class.java, intent).setup().get()
    }

    private fun SayCatalogueActivity.visible(id: Int) = findViewById<View>(id)!!.visibility == View.VISIBLE

    @Test
    fun pageLoadsAndIsShown() {
        val activity = open(keepPage = false)
        val web = PlayerHolder.page!!.view
        assertEquals(url, shadowOf(web).lastLoadedUrl)
        assertEquals(listOf("catalogue_open=menu"), events)
        web.webViewClient.onPageStarted(web, url, null)
        assertTrue(activity.visible(R.id.sg_progress))
        web.webViewClient.onPageFinished(web, url)
        assertEquals(listOf("menu"), shown)
        // The JSON arrives as a quoted string argument: its double quotes are escaped and the
        // apostrophe in Bob's is left as is.
        assertEquals("""window.trackShow("menu","{\"name\":\"Bob's\"}")""", shadowOf(web).lastEvaluatedJavascript)
        assertTrue(!activity.visible(R.id.sg_progress) && !activity.visible(R.id.sg_close_button))
    }

    @Test
    fun loadErrorOffersReloadAndCloseDestroysThePage() {
        val activity = open(keepPage = false)
        val web = PlayerHolder.page!!.view
        web.webViewClient.onPageStarted(web, url, null)
        // The error comes between start and finish, so the later onPageFinished is expected to
        // show the error view and report nothing as shown.
        web.webViewClient.onReceivedError(web, MainFrame, object : WebResourceError() {
            override fun getErrorCode() = -6
            override fun getDescription() = "refused"
        })
        web.webViewClient.onPageFinished(web, url)
        assertTrue(activity.visible(R.id.sg_error_container) && shown.isEmpty())
        activity.findViewById<View>(R.id.sg_reload_button)!!.performClick()
        assertEquals(1, shadowOf(web).reloadInvocations)
        activity.findViewById<View>(R.id.sg_close_button)!!.performClick()
        assertTrue(activity.isFinishing)
        assertEquals(null, PlayerHolder.page)
    }

    @Test
    fun backClosesAndAKeptPageIsReused() {
        val first = open(keepPage = true)
        val web = PlayerHolder.page!!.view
        first.onBackPressed()
        assertTrue(first.isFinishing)
        assertSame(web, PlayerHolder.page!!.view)
        open(keepPage = true)
        assertSame(web, PlayerHolder.page!!.view)
        // Clearing keepPage before release drops the kept page, so the next open, which does not
        // keep it, must build a new WebView.
        PlayerHolder.keepPage = false
        PlayerHolder.release()
        open(keepPage = false)
        assertNotSame(web, PlayerHolder.page!!.view)
    }

    /**
     * A fixed main-frame GET request so onReceivedError sees a failure of the page itself; its
     * other members return fixed values.
     */
    private object MainFrame : WebResourceRequest {
        override fun getUrl(): Uri = Uri.parse("http://127.0.0.1:1/catalogue.html")
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = false
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }
}
