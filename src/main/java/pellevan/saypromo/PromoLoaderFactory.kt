/*
 * Creates a PromoLoader from the host AppComponent on each invocation.
 */
package pellevan.saypromo

import pellevan.saypromo.cache.PromoLoader

internal class PromoLoaderFactory(
    private val host: AppComponent,
) : Function0<Any?> {
    override fun invoke(): Any {             return PromoLoader.create(host)
    }
}
