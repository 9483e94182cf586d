package pellevan.shared.catalogue

import android.webkit.WebView

/** The catalogue page and what it shows: loading, shown or failed. */
internal sealed class AdStateFlow(val view: WebView) {
    fun destroy() = view.destroy()
}

internal class WebPage(view: WebView) : AdStateFlow(view)

internal class ShownPage(view: WebView) : AdStateFlow(view)

internal class ErrorPage(view: WebView) : AdStateFlow(view)

/** Builds the page's states for one activity's page events. */
internal class PageStateFactory private constructor(private val activity: CatalogueActivity) {
    fun loading(view: WebView): AdStateFlow = WebPage(view)
    fun shown(view: WebView): AdStateFlow = ShownPage(view)
    fun failed(view: WebView): AdStateFlow = ErrorPage(view)

    companion object {
        fun create(activity: CatalogueActivity) = PageStateFactory(activity)
    }
}
