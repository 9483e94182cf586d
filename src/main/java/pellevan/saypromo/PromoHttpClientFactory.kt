/*
 * Creates a PromoHttpClient, which needs no dependencies, on each invocation.
 */
package pellevan.saypromo

import pellevan.saypromo.cache.PromoHttpClient

internal object PromoHttpClientFactory : Function0<Any?> {
    override fun invoke(): Any {             return PromoHttpClient.create()
    }
}
