package pellevan.saykit.core

import com.google.android.gms.tasks.OnFailureListener
import com.google.android.play.core.review.ReviewInfo
import kotlin.coroutines.Continuation
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CoroutineScope

/** What RateAppManager takes from the service container. */
internal interface RateAppDependencies {
    val analytics: Analytics
    val coroutineScope: CoroutineScope
    val dispatchers: AppDispatchers
    val inAppReviewManager: InAppReviewManager
    val logger: Logger
    val errorReporter: ErrorReporter
}

/** How an in-app review flow ended. */
internal sealed class ReviewResult

internal object ReviewSuccess : ReviewResult()

internal class ReviewError(val error: Throwable) : ReviewResult()

/** Ends the review-info request with the task's exception. */
internal class ReviewRequestFailureListener(private val continuation: Continuation<ReviewInfo>) : OnFailureListener {
    /**
     * The suspended caller gets this exception thrown at its suspension point.
     */
    override fun onFailure(e: Exception) = continuation.resumeWithException(e)
}

/** Ends the review flow launch with the task's exception. */
internal class ReviewLaunchFailureListener(private val continuation: Continuation<Unit>) : OnFailureListener {
    /**
     * The suspended launch call gets this exception thrown at its suspension point.
     */
    override fun onFailure(e: Exception) = continuation.resumeWithException(e)
}
