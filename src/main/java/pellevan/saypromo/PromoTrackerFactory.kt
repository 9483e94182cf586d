/*
 * Creates a PromoTracker from the host AppComponent on each invocation.
 */
package pellevan.saypromo

import pellevan.saypromo.cache.PromoTracker

internal class PromoTrackerFactory(
    private val host: AppComponent,
) : Function0<Any?> {
    override fun invoke(): Any {             return PromoTracker.create(host)
    }
}
