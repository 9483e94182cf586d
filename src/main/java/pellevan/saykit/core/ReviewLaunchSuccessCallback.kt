/*
 * Resumes the waiting coroutine with Unit once the review launch succeeds, and ignores the Void
 * result.
 */
package pellevan.saykit.core

import kotlin.coroutines.Continuation

internal class ReviewLaunchSuccessCallback(private val continuation: Continuation<Unit>) : (Void?) -> Unit {

    override fun invoke(result: Void?) {
        continuation.resumeWith(Result.success(Unit))
    }
}
