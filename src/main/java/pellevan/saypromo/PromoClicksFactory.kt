/*
 * Creates a PromoClicks instance from the host AppComponent on each invocation.
 */
package pellevan.saypromo

import pellevan.saypromo.cache.PromoClicks

internal class PromoClicksFactory(
    private val host: AppComponent,
) : Function0<Any?> {
    override fun invoke(): Any {             return PromoClicks.create(host)
    }
}
