/*
 * Turns Amazon's callback-based bid request into a suspending call that makes one request for the
 * given size and resumes with either the response or the error.
 */
package pellevan.saykit.core

import com.amazon.device.ads.AdError
import com.amazon.device.ads.DTBAdCallback
import com.amazon.device.ads.DTBAdRequest
import com.amazon.device.ads.DTBAdResponse
import com.amazon.device.ads.DTBAdSize
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

/** Requests one Amazon bid for a slot. */
class AmazonAdLoader {
    /**
     * Cancelling the coroutine does not stop the request; a late callback's resume is then ignored
     * by the cancelled continuation.
     */
    suspend fun load(size: DTBAdSize): AdLoadResult = suspendCancellableCoroutine { cont ->
        DTBAdRequest().apply { setSizes(size) }.loadAd(object : DTBAdCallback {
            override fun onSuccess(response: DTBAdResponse) = cont.resume(AdLoadSuccess(response))
            override fun onFailure(error: AdError) = cont.resume(AdLoadError(error))
        })
    }
}
