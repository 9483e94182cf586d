/*
 * Creates a PromoParser, which needs no dependencies, on each invocation.
 */
package pellevan.saypromo

import pellevan.saypromo.cache.PromoParser

internal object PromoParserFactory : Function0<Any?> {
    override fun invoke(): Any {             return PromoParser.create()
    }
}
