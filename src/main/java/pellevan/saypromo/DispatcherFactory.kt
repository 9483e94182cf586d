/*
 * Builds a CoroutineContexts value from Dispatchers.Main and Dispatchers.IO, passed in that order,
 * on each invocation.
 */
package pellevan.saypromo

import kotlinx.coroutines.Dispatchers
import pellevan.saypromo.cache.CoroutineContexts

internal class DispatcherFactory(
    private val host: AppComponent,
) : Function0<Any?> {
    override fun invoke(): Any {             return CoroutineContexts.create(Dispatchers.Main, Dispatchers.IO)
    }
}
