/*
 * Keeps one catalogue page and the listeners of the current screen in a process-wide object, so
 * the page can outlive the activity that showed it. createWebView builds a web view whose client
 * and sayCatalogue interface send load starts, finishes, main-frame failures, page events and
 * close to whichever PageEvents is attached at that moment. SSL errors go to the error listener.
 * publish records a new state, then hands it to the attached load listener. Listeners start as
 * empty objects, so events that arrive with no screen attached are dropped.
 */
package pellevan.shared.catalogue

import android.annotation.SuppressLint
import android.content.Context
import android.net.http.SslError
import android.os.Handler
import android.os.Looper
import android.webkit.JavascriptInterface
import android.webkit.SslErrorHandler
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

/** Holds the catalogue page across screens, with the listeners of the screen that shows it. */
internal object PlayerHolder {
    @Volatile
    var url: String? = null
    var keepPage = false
    var page: PageState? = null
        private set
    private var loadListener: PageStateListener = EmptyPageLoadListener
    var events: PageEvents = EmptyPageEventListener
        private set
    private var errorListener: PageErrorListener = EmptyErrorListener

    fun attach(page: PageState) {
        this.page = page
    }

    fun attach(listener: PageStateListener) {
        loadListener = listener
    }

    fun attach(listener: PageEvents) {
        events = listener
    }

    fun setErrorListener(listener: PageErrorListener) {
        errorListener = listener
    }

    fun publish(state: PageState) {
        // The page is updated before notifying, so a listener that reads page sees the new state.
        page = state
        loadListener.onPage(state)
    }

    /** True when a page that is left is destroyed rather than kept for the next show. */
    fun isActive() = !keepPage

    fun release() {
        // Only drops the reference; the WebView itself is not destroyed here.
        page = null
    }

    @SuppressLint("SetJavaScriptEnabled")
    fun createWebView(context: Context): WebView = WebView(context).apply {
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
        addJavascriptInterface(Bridge, "sayCatalogue")
        webViewClient = object : WebViewClient() {
            // The events property is read on each callback, so attaching a new listener redirects
            // this existing web view.
            override fun onPageStarted(view: WebView, url: String?, favicon: android.graphics.Bitmap?) = events.onStarted(view)

            override fun onPageFinished(view: WebView, url: String?) = events.onFinished(view)

            override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
                // Only main-frame failures count; a failed image or script does not mark the page
                // failed.
                if (request.isForMainFrame) events.onFailed(view)
            }

            override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
                // Cancelling refuses the certificate so the page does not load, then the error
                // listener shows the error state.
                handler.cancel()
                errorListener.onSecurityError(view)
            }
        }
    }

    /** window.sayCatalogue: the page's calls, run on the main thread. */
    private object Bridge {
        /**
         * JavascriptInterface calls arrive on a background thread, so both methods post to the
         * main looper before touching listeners.
         */
        private val main = Handler(Looper.getMainLooper())

        @JavascriptInterface
        fun sendEvent(name: String, value: String) {
            main.post { events.onEvent(name, value) }
        }

        @JavascriptInterface
        fun close() {
            main.post { events.onClose() }
        }
    }
}
