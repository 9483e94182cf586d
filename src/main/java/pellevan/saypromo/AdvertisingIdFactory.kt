/*
 * Creates a new AdvertisingIdManager over the given PromoDependencies on every invocation.
 */
package pellevan.saypromo

import pellevan.shared.manager.AdvertisingIdManager

internal class AdvertisingIdFactory(
    private val context: PromoDependencies,
) : Function0<Any?> {
    override fun invoke(): Any {             return AdvertisingIdManager(context)
    }
}
