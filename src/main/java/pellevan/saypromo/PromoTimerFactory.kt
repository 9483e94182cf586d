/*
 * Creates a PromoTimer, which needs no dependencies, on each invocation.
 */
package pellevan.saypromo

import pellevan.saypromo.cache.PromoTimer

internal object PromoTimerFactory : Function0<Any?> {
    override fun invoke(): Any {             return PromoTimer.create()
    }
}
