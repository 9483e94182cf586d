/*
 * Creates a PromoUrlBuilder with no dependencies on each invocation.
 */
package pellevan.saypromo

import pellevan.saypromo.cache.PromoUrlBuilder

internal object PromoUrlBuilderFactory : Function0<Any?> {
    override fun invoke(): Any {             return PromoUrlBuilder.create()
    }
}
