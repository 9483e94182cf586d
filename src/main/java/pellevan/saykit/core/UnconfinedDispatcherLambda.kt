/*
 * Supplies Dispatchers.Unconfined, which starts coroutines in the calling thread without confining
 * them.
 */
package pellevan.saykit.core

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

internal object UnconfinedDispatcherLambda : () -> CoroutineDispatcher {
    override fun invoke(): CoroutineDispatcher = Dispatchers.Unconfined
}
