/*
 * Adapts a continuation into a one-argument callback that resumes the suspended caller with the
 * ReviewInfo it is handed.
 */
package pellevan.saykit.core

import com.google.android.play.core.review.ReviewInfo
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

internal class ReviewInfoContinuation(private val continuation: Continuation<ReviewInfo>) : Function1<ReviewInfo, Unit> {
    override fun invoke(reviewInfo: ReviewInfo) = continuation.resume(reviewInfo)
}
