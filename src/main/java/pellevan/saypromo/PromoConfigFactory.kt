/*
 * Creates a PromoConfig from the host AppComponent on each invocation.
 */
package pellevan.saypromo

import pellevan.saypromo.cache.PromoConfig

internal class PromoConfigFactory(
    private val host: AppComponent,
) : Function0<Any?> {
    override fun invoke(): Any {             return PromoConfig.create(host)
    }
}
