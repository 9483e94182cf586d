/*
 * Hosts local HTML ads in a JavaScript-enabled WebView and links the page with native code in both
 * directions. The page's calls arrive through the sayPromoNative interface and are posted to the
 * main thread. The view sends its paused state back with evaluateJavascript, but only once the
 * bridge is marked ready. The companion's static hooks inject the BRIDGE script, which defines
 * window.sayPromoBridge over sayPromoNative, and clear or set readiness. WebListener routes page
 * reports to the ad's presenter, while ExternalPageListener routes them to the store page's
 * activity.
 */
package pellevan.saypromo.cache

import android.annotation.SuppressLint
import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import android.webkit.JavascriptInterface
import android.webkit.WebView
import java.io.File
import pellevan.saypromo.AppComponentProvider
import pellevan.saypromo.SayPromoThrowable

/** What a page in a [WebPlayerView] reports through window.sayPromoBridge. */
internal interface WebPlayerListener {
    fun onMessage(message: String)
    fun onClose()
    fun onPosition(x: Float, y: Float)
    fun onEvent(event: String, name: String)
    fun onError(error: SayPromoThrowable.Web)
}

/**
 * A WebView for local HTML pages. The page calls window.sayPromoBridge.close(), tap(x, y),
 * event(name, extra) and message(url); it is told setDeviceName, setLocale, setReady and
 * setPaused(paused).
 */
@SuppressLint("SetJavaScriptEnabled", "ViewConstructor")
internal class WebPlayerView(context: Context, attrs: AttributeSet?) : WebView(context, attrs) {
    /**
     * Readable inside the module, but changed only through setListener.
     */
    internal var listener: WebPlayerListener? = null
        private set
    private var paused = false
    /**
     * Gates sendPaused so no script is evaluated before the page has the bridge. handlePageLoaded
     * clears this flag and handleBridgeReady sets it.
     */
    private var bridgeReady = false

    init {
        settings.javaScriptEnabled = true
        settings.allowFileAccess = true
        // Lets page media start without a user tap.
        settings.mediaPlaybackRequiresUserGesture = false
        webViewClient = SayPromoWebViewClient(this, AppComponentProvider.get(context).deviceInfo)
        // The page sees this object as window.sayPromoNative; the BRIDGE script wraps it in
        // sayPromoBridge's functions.
        addJavascriptInterface(NativeBridge(this), "sayPromoNative")
    }

    fun setListener(listener: WebPlayerListener?) {
        this.listener = listener
    }

    fun loadFile(file: File) = loadUrl(Uri.fromFile(file).toString())

    fun pause() {
        paused = true
        onPause()
        // The flag is stored before sending, so a bridge that becomes ready later still receives
        // the current value through handleBridgeReady.
        sendPaused()
    }

    fun resume() {
        paused = false
        onResume()
        sendPaused()
    }

    private fun sendPaused() {
        if (bridgeReady) evaluateJavascript("window.sayPromoBridge.setPaused($paused)", null)
    }

    /** Calls from the page's script thread, handed to the forwarders on the main thread. */
    private class NativeBridge(private val view: WebPlayerView) {
        private val onClose = CloseForwarder(view)
        private val onTap = PositionForwarder(view)
        private val onEvent = EventForwarder(view)
        private val onMessage = MessageForwarder(view)

        /**
         * JavascriptInterface methods run on a WebView background thread; post moves each call
         * onto the view's UI thread.
         */
        @JavascriptInterface fun close() { view.post { onClose() } }
        @JavascriptInterface fun tap(x: Float, y: Float) { view.post { onTap(x, y) } }
        @JavascriptInterface fun event(name: String, extra: String) { view.post { onEvent(name, extra) } }
        @JavascriptInterface fun message(text: String) { view.post { onMessage(text) } }
    }

    companion object {
        /**
         * Keeps any existing sayPromoBridge object and points close, tap, event and message at
         * sayPromoNative, turning arguments into strings; a missing event extra becomes ''. The
         * set functions are added only when the page has not defined them, and they just record
         * the value on the object.
         */
        private const val BRIDGE = "(function(){var n=window.sayPromoNative,b=window.sayPromoBridge=window.sayPromoBridge||{};" +
            "b.close=function(){n.close()};b.tap=function(x,y){n.tap(x,y)};" +
            "b.event=function(e,x){n.event(String(e),String(x||''))};b.message=function(m){n.message(String(m))};" +
            "b.setDeviceName=b.setDeviceName||function(v){b.deviceName=v};b.setLocale=b.setLocale||function(v){b.locale=v};" +
            "b.setReady=b.setReady||function(){b.ready=true};b.setPaused=b.setPaused||function(v){b.paused=v};})()"

        @JvmStatic
        fun handlePageLoaded(view: WebPlayerView) {
            // A new page load clears readiness, so no pause state is sent until that page's bridge
            // is ready again.
            view.bridgeReady = false
        }

        @JvmStatic
        fun prepareBridge(view: WebPlayerView) = view.evaluateJavascript(BRIDGE, null)

        @JvmStatic
        fun handleBridgeReady(view: WebPlayerView) {
            view.bridgeReady = true
            // Sends the pause state at once, so a page that becomes ready while paused learns it.
            view.sendPaused()
        }

        @JvmStatic
        fun getListener(view: WebPlayerView) = view.listener
    }
}

/** Connects the playable to the presenter. */
internal class WebListener(private val activity: AdActivity) : WebPlayerListener {
    override fun onMessage(message: String) {
        // The page's message is treated as a URL for the activity to open.
        activity.openUrl(message)
    }

    override fun onClose() = activity.adViewModel.onCloseClicked()
    override fun onPosition(x: Float, y: Float) = activity.adViewModel.onPlayableTap(x, y)
    override fun onEvent(event: String, name: String) = activity.adViewModel.onPlayableEvent(event, name)
    override fun onError(error: SayPromoThrowable.Web) = activity.adViewModel.onWebError(error)
}

/** Connects the store page to the ad: a tap counts as a click, close goes back to the ad. */
internal class ExternalPageListener(
    private val adModel: AdModel,
    private val activity: ExternalPageActivity,
) : WebPlayerListener {
    override fun onMessage(message: String) {
        ExternalPageActivity.openExternalUrl(activity, message)
    }

    override fun onClose() = ExternalPageCloseAction(activity).invoke()
    /**
     * Taps on the store page are tracked with the source "external_page".
     */
    override fun onPosition(x: Float, y: Float) = adModel.tracker().trackTap(x, y, "external_page")
    override fun onEvent(event: String, name: String) = adModel.tracker().trackEvent(event, name)
    /**
     * Any web error simply finishes the store page.
     */
    override fun onError(error: SayPromoThrowable.Web) = activity.finish()
}
