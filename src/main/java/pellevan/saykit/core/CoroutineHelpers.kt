package pellevan.saykit.core

import kotlin.coroutines.coroutineContext
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

object CoroutineHelpers {

    // Launches the block in a new scope built from the caller's coroutine context.
    suspend fun launchInScope(block: suspend CoroutineScope.() -> Unit): Job {
        // The new scope shares the caller's Job, so the launched child is cancelled with the
        // caller.
        return CoroutineScope(coroutineContext).launch(block = block)
    }

    /**
     * Polls every 100 ms until the condition holds; it never times out, so a condition that stays
     * false suspends forever.
     */
    suspend fun awaitCondition(condition: () -> Boolean) {
        while (!condition()) {
            delay(100.milliseconds)
        }
    }
}
