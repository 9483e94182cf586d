/*
 * Creates a PromoLogger, which needs no dependencies, on each invocation.
 */
package pellevan.saypromo

import pellevan.saypromo.cache.PromoLogger

internal object PromoLoggerFactory : Function0<Any?> {
    override fun invoke(): Any {             return PromoLogger.create()
    }
}
