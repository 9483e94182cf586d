package pellevan.shared.catalogue

import android.webkit.WebView

internal fun interface PageStateListener {
    fun onPage(page: PageState)
}

/** Page events: loading started, finished or failed, and the page's own calls. */
internal interface PageEvents {
    fun onStarted(view: WebView)
    fun onFinished(view: WebView)
    fun onFailed(view: WebView)
    fun onEvent(name: String, value: String)
    fun onClose()
}

internal fun interface PageErrorListener {
    fun onSecurityError(view: WebView)
}

/** Draws each page state on the activity. */
internal class PageLoadListener(private val activity: CatalogueActivity) : PageStateListener {
    override fun onPage(page: PageState) = activity.showPage(page)
}

/** Turns the page's events into states, kept by the holder and reported to the load listener. */
internal class PageEventListener(
    private val states: PageStateFactory,
    private val activity: CatalogueActivity,
) : PageEvents {
    /**
     * Stays true from onFailed until the next onStarted, so the finish that follows a failure does
     * not replace the error state.
     */
    private var failed = false

    override fun onStarted(view: WebView) {
        failed = false
        PlayerHolder.publish(states.loading(view))
    }

    override fun onFinished(view: WebView) {
        if (!failed) PlayerHolder.publish(states.shown(view))
    }

    override fun onFailed(view: WebView) {
        failed = true
        PlayerHolder.publish(states.failed(view))
    }

    override fun onEvent(name: String, value: String) = activity.sendEvent(name, value)

    override fun onClose() = activity.close()
}

/** A page that fails its certificate check shows the error state. */
internal class SecurityErrorListener(private val activity: CatalogueActivity) : PageErrorListener {
    /**
     * Shown directly rather than published, so PlayerHolder.page keeps its previous state.
     */
    override fun onSecurityError(view: WebView) = activity.showPage(ErrorPage(view))
}

/**
 * No-op listeners that PlayerHolder holds while no screen is attached.
 */
internal object EmptyPageLoadListener : PageStateListener {
    override fun onPage(page: PageState) {}
}

internal object EmptyPageEventListener : PageEvents {
    override fun onStarted(view: WebView) {}
    override fun onFinished(view: WebView) {}
    override fun onFailed(view: WebView) {}
    override fun onEvent(name: String, value: String) {}
    override fun onClose() {}
}

internal object EmptyErrorListener : PageErrorListener {
    override fun onSecurityError(view: WebView) {}
}

/** Back on the catalogue: the page goes back when it can, else the catalogue closes. */
internal object BackPressTarget : () -> Unit {
    override fun invoke() {
        val view = PlayerHolder.page?.view
        if (view != null && view.canGoBack()) view.goBack() else PlayerHolder.events.onClose()
    }
}
