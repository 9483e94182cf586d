/*
 * Creates a PromoClock, which needs no dependencies, on each invocation.
 */
package pellevan.saypromo

import pellevan.saypromo.cache.PromoClock

internal object PromoClockFactory : Function0<Any?> {
    override fun invoke(): Any {             return PromoClock.create()
    }
}
