/*
 * Returns a function, not a presenter; each call of it builds a PromoPresenter for an ad and
 * holder, reading host.coroutineContexts and host.currentDuration at that moment.
 */
package pellevan.saypromo

import pellevan.saypromo.cache.ActivityHolder
import pellevan.saypromo.cache.AdModel
import pellevan.saypromo.cache.PromoPresenter

internal class PromoPresenterFactory(
    private val host: AppComponent,
) : Function0<Any?> {
    override fun invoke(): Any {             return { ad: AdModel, holder: ActivityHolder -> PromoPresenter(host.coroutineContexts, ad, holder, host.currentDuration) }
    }
}
