/*
 * Adapts a Boolean continuation into a no-argument callback that resumes it with true.
 */
package pellevan.saykit.core

import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

internal class ConsentResumeCallback(
    private val continuation: Continuation<Boolean>,
) : () -> Unit {
    override fun invoke() {
        continuation.resume(true)
    }
}
