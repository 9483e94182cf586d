package pellevan.shared.catalogue

import android.webkit.WebView

/** The catalogue page and what it shows: loading, shown or failed. */
internal sealed class PageState(val view: WebView) {
    /**
     * Every state built for the same view shares it, so this ends all of them; none may be shown
     * afterwards.
     */
    fun destroy() = view.destroy()
}

internal class LoadingPage(view: WebView) : PageState(view)

internal class ShownPage(view: WebView) : PageState(view)

internal class ErrorPage(view: WebView) : PageState(view)

/** Builds the page's states for one activity's page events. */
internal class PageStateFactory private constructor(private val activity: CatalogueActivity) {
    /**
     * Each call wraps the same view in a new state object.
     */
    fun loading(view: WebView): PageState = LoadingPage(view)
    fun shown(view: WebView): PageState = ShownPage(view)
    fun failed(view: WebView): PageState = ErrorPage(view)

    companion object {
        fun create(activity: CatalogueActivity) = PageStateFactory(activity)
    }
}
