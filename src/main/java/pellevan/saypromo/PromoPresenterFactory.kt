package pellevan.saypromo

import pellevan.saypromo.cache.PromoPresenter

/**
 * Creates a new PromoPresenter bound to the given app component on each call.
 */
internal class PromoPresenterFactory(
    private val host: AppComponent,
) : Function0<Any?> {
    override fun invoke(): Any {             return PromoPresenter.create(host)
    }
}
