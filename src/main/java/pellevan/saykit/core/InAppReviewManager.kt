/*
 * Shows the Play in-app review. requestReview suspends until requestReviewFlow delivers
 * ReviewInfo, then launches the flow on the current activity. It suspends again until that task
 * succeeds, and then returns ReviewSuccess. Listener objects wrap each continuation to resume it.
 */
package pellevan.saykit.core

import android.content.Context
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManagerFactory
import kotlin.coroutines.suspendCoroutine

@Suppress("unused")
internal class InAppReviewManager(private val delegate: InAppReviewDependencies) : InAppReviewDependencies {
    /**
     * The context is read from the delegate on every access.
     */
    override val context: Context
        get() = delegate.context

    suspend fun requestReview(): ReviewResult {
        val manager = ReviewManagerFactory.create(context)

        val reviewInfo = suspendCoroutine<ReviewInfo> { continuation ->
            val task = manager.requestReviewFlow()
            task.addOnFailureListener(ReviewRequestFailureListener(continuation))
            task.addOnSuccessListener(ReviewInfoContinuation(continuation)::invoke)
        }

        // The activity is checked only after the review info arrives. With no current activity,
        // this throws IllegalArgumentException.
        val activity = ActivityBinder.getCurrentActivity()
            ?: throw IllegalArgumentException("Activity is null")

        suspendCoroutine<Unit> { continuation ->
            val task = manager.launchReviewFlow(activity, reviewInfo)
            task.addOnFailureListener(ReviewLaunchFailureListener(continuation))
            task.addOnSuccessListener(ReviewLaunchSuccessCallback(continuation)::invoke)
        }

        return ReviewSuccess
    }
}
