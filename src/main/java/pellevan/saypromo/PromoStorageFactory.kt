/*
 * Creates a PromoStorage instance from the host AppComponent on each invocation.
 */
package pellevan.saypromo

import pellevan.saypromo.cache.PromoStorage

internal class PromoStorageFactory(
    private val host: AppComponent,
) : Function0<Any?> {
    override fun invoke(): Any {             return PromoStorage.create(host)
    }
}
