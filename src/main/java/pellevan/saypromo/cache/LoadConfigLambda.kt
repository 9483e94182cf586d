package pellevan.saypromo.cache

import pellevan.shared.util.checkIsActive
import pellevan.shared.util.throwIfCancel

private class LoadConfigLambda(
    private val owner: AdController,
    private val request: AdDataRequest,
    private val config: AdState,
) {
    suspend operator fun invoke() {
        // Cancellation is rethrown; any other load failure goes to onLoadError and stops here.
        val ad = try {
            owner.logger.loadAdData(request, config.placement)
        } catch (error: Throwable) {
            error.throwIfCancel()
            checkIsActive()
            owner.onLoadError(error)
            return
        }.also { checkIsActive() }

        // A failure in attaching or reporting revenue also counts as a load error, so completeLoad
        // never runs after one.
        try {
            owner.attachAd(ad)
            owner.requestProcessor.reportRevenue(request, ad.content, ad.settings)
        } catch (error: Throwable) {
            error.throwIfCancel()
            checkIsActive()
            owner.onLoadError(error)
            return
        }
        checkIsActive()
        owner.completeLoad(ad)
    }
}
