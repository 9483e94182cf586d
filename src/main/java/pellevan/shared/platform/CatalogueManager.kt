package pellevan.shared.platform

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import pellevan.shared.catalogue.PlayerHolder
import pellevan.shared.catalogue.SayCatalogueActivity

/** Opens the catalogue page screen and hands its callbacks to the SDK. */
@SuppressLint("StaticFieldLeak")
object CatalogueManager {
    fun interface EventCallback {
        fun invoke(name: String, value: String)
    }

    /**
     * Holds the application context set by initSharedModule, never an activity.
     */
    internal var context: Context? = null

    /**
     * Written from any thread, so both callbacks are volatile.
     */
    @Volatile
    internal var shownCallback: ((String) -> Unit)? = null

    @Volatile
    internal var eventCallback: EventCallback? = null

    fun setShownCallback(callback: (String) -> Unit) {
        shownCallback = callback
    }

    fun setEventCallback(callback: EventCallback) {
        eventCallback = callback
    }

    /** Sets the catalogue page's url; with [enabled] a loaded page is kept for the next show. */
    fun sendReport(url: String, enabled: Boolean) {
        // url is volatile in PlayerHolder; keepPage is a plain field.
        PlayerHolder.url = url
        PlayerHolder.keepPage = enabled
    }

    /** Opens the catalogue from the context given to initSharedModule. */
    fun show(placement: String, params: String) {
        // Throws IllegalStateException when initSharedModule has not run yet.
        show(checkNotNull(context) { "initSharedModule was not called" }, placement, params)
    }

    fun show(context: Context, placement: String, params: String) {
        context.startActivity(
            Intent(context, SayCatalogueActivity::class.java)
                .putExtra("key_placement", placement)
                .putExtra("key_params", params)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        )
    }
}
