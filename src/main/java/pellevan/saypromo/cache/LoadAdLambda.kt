package pellevan.saypromo.cache

import pellevan.shared.util.checkIsActive
import pellevan.shared.util.throwIfCancel

/**
 * One load: fetch the ad data, then cache it and download its files, then report success,
 * rechecking between steps that the job is still active.
 */
private class LoadAdLambda(
    private val owner: AdController,
    private val request: AdDataRequest,
    private val config: AdState,
) {
    suspend operator fun invoke() {
        // Cancellation is rethrown; any other load failure goes to onError and stops here.
        val ad = try {
            owner.adDataLoader.loadAdData(request, request.place)
        } catch (error: Throwable) {
            error.throwIfCancel()
            // Rechecked before reporting, so a job cancelled in the meantime reports nothing.
            checkIsActive()
            owner.onError(error)
            return
        }.also { checkIsActive() }

        // A failure in caching or downloading the files also counts as a load error, so onSuccess
        // never runs after one.
        try {
            // onCached runs before the files are fetched; a download failure after it still ends
            // in onError.
            owner.onCached(ad)
            owner.requestProcessor.downloadFiles(request, ad.content, ad.storePage)
        } catch (error: Throwable) {
            error.throwIfCancel()
            checkIsActive()
            owner.onError(error)
            return
        }
        checkIsActive()
        owner.onSuccess(ad)
    }
}
