/*
 * When run, sends the URL's string form and the enabled flag through the store's
 * catalogueBridge.sendReport.
 */
package pellevan.saykit.core

import okhttp3.HttpUrl
import pellevan.shared.util.asString

internal class SendReportEventJob(
    private val store: SayCatalogueManager,
    private val url: HttpUrl,
    private val enabled: Boolean,
) {

    suspend fun run() {
        store
            .catalogueBridge
            .sendReport(url.asString, enabled)
    }
}
