/*
 * Creates a PromoRewards instance from the host AppComponent on each invocation.
 */
package pellevan.saypromo

import pellevan.saypromo.cache.PromoRewards

internal class PromoRewardsFactory(
    private val host: AppComponent,
) : Function0<Any?> {
    override fun invoke(): Any {             return PromoRewards.create(host)
    }
}
