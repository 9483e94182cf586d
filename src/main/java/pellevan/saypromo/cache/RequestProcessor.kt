/*
 * Downloads a request's files: once the coroutine is confirmed active, it lists items for the
 * content and media, sums their prices, and runs DownloadFilesLambda inside a quota reservation of
 * that sum.
 */
package pellevan.saypromo.cache

import pellevan.saypromo.AppComponent
import pellevan.shared.util.checkIsActive

internal class RequestProcessor(
    private val components: AppComponent
) : AdComponents by components {
    suspend fun downloadFiles(
        request: AdDataRequest,
        promo: Content,
        media: AdMedia?
    ) {
        checkIsActive()

        val items = downloader.fetchItems(promo, media)
        val totalPrice = items.sumOf { it.price }

        quota.withReservedSpace(totalPrice) { with(DownloadFilesLambda(items, this@RequestProcessor, request)) { invoke() } }
    }
}
