/*
 * Creates a PromoJson instance with no dependencies on each invocation.
 */
package pellevan.saypromo

import pellevan.saypromo.cache.PromoJson

internal object PromoJsonFactory : Function0<Any?> {
    override fun invoke(): Any {             return PromoJson.create()
    }
}
