/*
 * Creates a PromoPreloader from the host AppComponent each time it is invoked.
 */
package pellevan.saypromo

import pellevan.saypromo.cache.PromoPreloader

internal class PromoPreloaderFactory(
    private val host: AppComponent,
) : Function0<Any?> {
    override fun invoke(): Any {             return PromoPreloader.create(host)
    }
}
