/*
 * Creates a PromoDownloader from the host AppComponent each time it is invoked.
 */
package pellevan.saypromo

import pellevan.saypromo.cache.PromoDownloader

internal class PromoDownloaderFactory(
    private val host: AppComponent,
) : Function0<Any?> {
    override fun invoke(): Any {             return PromoDownloader.create(host)
    }
}
