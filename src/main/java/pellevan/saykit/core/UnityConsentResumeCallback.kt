/*
 * Resumes the suspended coroutine with true. Invoke it at most once per continuation.
 */
package pellevan.saykit.core

import kotlin.coroutines.Continuation

internal class UnityConsentResumeCallback(private val continuation: Continuation<Boolean>) : () -> Unit {

    override fun invoke() {
        continuation.resumeWith(Result.success(true))
    }
}
