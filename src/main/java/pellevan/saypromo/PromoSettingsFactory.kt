/*
 * Creates a PromoSettings instance from the host AppComponent each time it is invoked.
 */
package pellevan.saypromo

import pellevan.saypromo.cache.PromoSettings

internal class PromoSettingsFactory(
    private val host: AppComponent,
) : Function0<Any?> {
    override fun invoke(): Any {             return PromoSettings.create(host)
    }
}
