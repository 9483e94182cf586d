/*
 * Builds a new scope on each call; the empty context gives it its own Job and no set dispatcher.
 */
package pellevan.saykit.core

import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.CoroutineScope

internal object CoroutineScopeFactory : () -> CoroutineScope {
    override fun invoke(): CoroutineScope {
        return CoroutineScope(EmptyCoroutineContext)
    }
}
