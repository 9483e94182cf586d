/*
 * Creates a PromoScreen instance with no dependencies on each invocation.
 */
package pellevan.saypromo

import pellevan.saypromo.cache.PromoScreen

internal object PromoScreenFactory : Function0<Any?> {
    override fun invoke(): Any {             return PromoScreen.create()
    }
}
