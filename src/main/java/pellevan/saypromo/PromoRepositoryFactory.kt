/*
 * Creates a PromoRepository from the host AppComponent each time it is invoked.
 */
package pellevan.saypromo

import pellevan.saypromo.cache.PromoRepository

internal class PromoRepositoryFactory(
    private val host: AppComponent,
) : Function0<Any?> {
    override fun invoke(): Any {             return PromoRepository.create(host)
    }
}
