/*
 * Downloads each price item in list order, sending a tracking event with its URL and then writing
 * the opened source to the item's destination within the quota scope.
 */
package pellevan.saypromo.cache

import kotlin.io.use

import pellevan.shared.util.asString
import pellevan.shared.util.checkIsActive

internal class DownloadFilesLambda(
    private val files: List<PriceItem>,
    private val downloadService: RequestProcessor,
    private val baseRequest: AdDataRequest,
) {
    suspend operator fun QuotaScope.invoke() {
        files.forEach { file ->
            checkIsActive()
            downloadService.tracker.sendEvent(baseRequest, "request_load_file", file.url.asString)
            downloadService.sourceLoader.openSource(file.url).use { source ->
                downloadService.clock.write(file.destination, source, this)
            }
        }
    }
}
