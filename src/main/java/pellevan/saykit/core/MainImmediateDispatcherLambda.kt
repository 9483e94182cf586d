/*
 * Supplies Dispatchers.Main.immediate, which skips redispatch when the caller is already on the
 * main thread.
 */
package pellevan.saykit.core

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainCoroutineDispatcher

internal object MainImmediateDispatcherLambda : () -> MainCoroutineDispatcher {
    override fun invoke(): MainCoroutineDispatcher = Dispatchers.Main.immediate
}
