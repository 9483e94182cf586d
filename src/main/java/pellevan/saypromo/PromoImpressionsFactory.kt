/*
 * Creates a PromoImpressions instance from the host AppComponent on each invocation.
 */
package pellevan.saypromo

import pellevan.saypromo.cache.PromoImpressions

internal class PromoImpressionsFactory(
    private val host: AppComponent,
) : Function0<Any?> {
    override fun invoke(): Any {             return PromoImpressions.create(host)
    }
}
