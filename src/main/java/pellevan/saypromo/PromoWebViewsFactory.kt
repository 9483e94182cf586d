/*
 * Creates a PromoWebViews instance from the host AppComponent each time it is invoked.
 */
package pellevan.saypromo

import pellevan.saypromo.cache.PromoWebViews

internal class PromoWebViewsFactory(
    private val host: AppComponent,
) : Function0<Any?> {
    override fun invoke(): Any {             return PromoWebViews.create(host)
    }
}
