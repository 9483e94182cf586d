/*
 * Creates a WebAd bound to the host AppComponent each time it is invoked.
 */
package pellevan.saypromo

import pellevan.saypromo.cache.WebAd

internal class AdapterFactory(
    private val host: AppComponent,
) : Function0<Any?> {
    override fun invoke(): Any {             return WebAd.create(host)
    }
}
