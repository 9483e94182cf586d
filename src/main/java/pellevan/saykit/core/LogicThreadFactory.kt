/*
 * Each call starts a new dedicated thread named "logic"; the returned dispatcher keeps that thread
 * alive until whoever holds it closes it.
 */
package pellevan.saykit.core

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.newSingleThreadContext

internal class LogicThreadFactory(private val dispatchers: AppDispatchers) : () -> CoroutineDispatcher {
    override fun invoke(): CoroutineDispatcher {
        return newSingleThreadContext("logic")
    }
}
