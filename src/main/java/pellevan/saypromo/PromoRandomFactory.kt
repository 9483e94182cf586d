/*
 * Creates a PromoRandom instance with no dependencies on each invocation.
 */
package pellevan.saypromo

import pellevan.saypromo.cache.PromoRandom

internal object PromoRandomFactory : Function0<Any?> {
    override fun invoke(): Any {             return PromoRandom.create()
    }
}
