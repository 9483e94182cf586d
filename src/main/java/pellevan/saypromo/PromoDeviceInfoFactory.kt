/*
 * Creates a PromoDeviceInfo from the host AppComponent each time it is invoked.
 */
package pellevan.saypromo

import pellevan.saypromo.cache.PromoDeviceInfo

internal class PromoDeviceInfoFactory(
    private val host: AppComponent,
) : Function0<Any?> {
    override fun invoke(): Any {             return PromoDeviceInfo.create(host)
    }
}
