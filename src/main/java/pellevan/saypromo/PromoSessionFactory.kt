/*
 * Creates a PromoSession from the host AppComponent on each invocation.
 */
package pellevan.saypromo

import pellevan.saypromo.cache.PromoSession

internal class PromoSessionFactory(
    private val host: AppComponent,
) : Function0<Any?> {
    override fun invoke(): Any {             return PromoSession.create(host)
    }
}
