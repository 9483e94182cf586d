/*
 * Creates a PromoIds instance with no dependencies on each invocation.
 */
package pellevan.saypromo

import pellevan.saypromo.cache.PromoIds

internal object PromoIdsFactory : Function0<Any?> {
    override fun invoke(): Any {             return PromoIds.create()
    }
}
