/*
 * Base Activity that hosts a single web page kept in PlayerHolder and shows its loading, error or
 * shown state. It does this by toggling a close button, error panel, logo and progress view.
 * onCreate reads the placement and params extras and binds the views. It then either creates a
 * WebView and starts loading the holder's url, or reuses a page that already exists. The page view
 * is moved into this activity's container and listeners that report back to this activity are
 * attached. cleanup swaps in empty listeners, detaches the view and destroys the page. Close
 * clicks, close() and onDestroy all call it. Errors thrown by CatalogueManager callbacks are
 * caught and ignored, so they never reach the activity.
 */
package pellevan.shared.catalogue

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import org.json.JSONObject
import pellevan.shared.R
import pellevan.shared.platform.CatalogueManager
import pellevan.shared.util.BackPressedCallback

abstract class CatalogueActivity : Activity() {
    /**
     * Nullable, read from "key_params". It is only used as the second trackShow argument.
     */
    private var params: String? = null
    /**
     * Required extra. onCreate throws if "key_placement" is missing.
     */
    internal lateinit var placement: String
        private set
    private lateinit var closeButton: View
    private lateinit var errorContainer: View
    private lateinit var logoImage: View
    private lateinit var progressView: View
    private lateinit var webViewContainer: ViewGroup
    private lateinit var backPressedCallback: BackPressedCallback

    /**
     * Each state sets all five views. The shown state hides all chrome and shows only the web
     * view. The loading state shows close, logo and progress. The error state shows close, error
     * panel and logo.
     */
    internal fun showPage(pageState: PageState) {
        when (pageState) {
            is ShownPage -> {
                closeButton.visibility = View.GONE
                errorContainer.visibility = View.GONE
                logoImage.visibility = View.GONE
                progressView.visibility = View.GONE

                pageState.view.visibility = View.VISIBLE
                // Placement and params are passed as quoted JSON strings; a missing params arrives
                // empty.
                pageState.view.evaluateJavascript("window.trackShow(${JSONObject.quote(placement)},${JSONObject.quote(params)})", null)
                try {
                    // Catching here means a failing host callback cannot break showing the page.
                    CatalogueManager.shownCallback?.invoke(placement)
                } catch (t: Throwable) {
                }
            }

            is LoadingPage -> {
                closeButton.visibility = View.VISIBLE
                errorContainer.visibility = View.GONE
                logoImage.visibility = View.VISIBLE
                progressView.visibility = View.VISIBLE

                pageState.view.visibility = View.GONE
            }

            is ErrorPage -> {
                closeButton.visibility = View.VISIBLE
                errorContainer.visibility = View.VISIBLE
                logoImage.visibility = View.VISIBLE
                progressView.visibility = View.GONE

                pageState.view.visibility = View.GONE
            }
        }
    }

    /**
     * Empty listeners replace the real ones first, so page callbacks arriving later no longer
     * reach this activity. The page is destroyed and released only while the holder reports it as
     * active.
     */
    private fun cleanup() {
        PlayerHolder.attach(EmptyPageLoadListener)
        PlayerHolder.attach(EmptyPageEventListener)
        PlayerHolder.setErrorListener(EmptyErrorListener)
        webViewContainer.removeAllViews()
        if (PlayerHolder.isActive()) {
            PlayerHolder.page?.destroy()
            PlayerHolder.release()
        }
    }

    final override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        params = intent.getStringExtra("key_params")
        // The non-null assertion throws NullPointerException when the extra is absent.
        placement = intent.getStringExtra("key_placement")!!

        setContentView(R.layout.sg_catalogue)

        closeButton = findViewById<View>(R.id.sg_close_button)!!
        errorContainer = findViewById<View>(R.id.sg_error_container)!!
        logoImage = findViewById<View>(R.id.sg_logo_image)!!
        progressView = findViewById<View>(R.id.sg_progress)!!
        webViewContainer = findViewById<ViewGroup>(R.id.sg_web_view_container)!!

        val reloadButton = findViewById<View>(R.id.sg_reload_button)!!

        backPressedCallback = BackPressedCallback(this, BackPressTarget)

        closeButton.setOnClickListener { onCloseClicked(it) }
        reloadButton.setOnClickListener { onReloadClicked(it) }

        try {
            CatalogueManager.eventCallback?.invoke("catalogue_open", placement)
        } catch (t: Throwable) {
        }

        // Only the url is known yet: create the page and start loading it.
        val url = PlayerHolder.url
        val page = PlayerHolder.page
        // With no url and no page, nothing is created, and the null branch below runs.
        if (page == null && url != null) {
            val view = PlayerHolder.createWebView(this)
            PlayerHolder.attach(LoadingPage(view))
            view.loadUrl(url)
        }

        // Read again because the attach call above may have changed the holder's page.
        val targetPage = PlayerHolder.page
        // This leaves a layout like the loading state but without progress, so only close is
        // useful.
        if (targetPage == null) {
            try {
                CatalogueManager.eventCallback?.invoke("sk_exception", "Url is null")
            } catch (t: Throwable) {
            }
            closeButton.visibility = View.VISIBLE
            errorContainer.visibility = View.GONE
            logoImage.visibility = View.VISIBLE
            progressView.visibility = View.GONE
        } else {
            val view = targetPage.view
            (view.parent as? ViewGroup)?.removeAllViews()
            webViewContainer.addView(view)
            // Listeners are attached before showPage, so state changes from here on are routed to
            // this activity.
            PlayerHolder.attach(PageLoadListener(this))
            PlayerHolder.attach(
                PageEventListener(
                    PageStateFactory.create(this),
                    this
                )
            )
            showPage(targetPage)
            PlayerHolder.setErrorListener(SecurityErrorListener(this))
        }
    }

    private fun onCloseClicked(view: View) {
        cleanup()
        finish()
    }

    private fun onReloadClicked(view: View) {
        // Does nothing when the holder has no page.
        PlayerHolder.page?.view?.reload()
    }

    /**
     * Same path as the close button: release the page, then finish.
     */
    internal fun close() {
        cleanup()
        finish()
    }

    /**
     * Lets other code report events. Callback errors are swallowed.
     */
    internal fun sendEvent(event: String, value: String) {
        try {
            CatalogueManager.eventCallback?.invoke(event, value)
        } catch (t: Throwable) {
        }
    }

    final override fun onDestroy() {
        // Also runs after close(), so cleanup may execute twice for one activity.
        cleanup()
        super.onDestroy()
    }

    final override fun onBackPressed() {
        // Back presses go through the callback built in onCreate with BackPressTarget.
        backPressedCallback.onBackPressed()
    }
}
