package pellevan.saypromo.cache

import kotlinx.coroutines.delay

/**
 * Applies the promo state once, after a fixed wait, from a coroutine.
 */
internal class DelayedPromoCall(
    private val delayMillis: Long,
    private val host: PromoPresenter,
    private val primary: Boolean,
    private val request: MediaConfig?
) {
    suspend fun run() {
        // Suspends without blocking, so cancelling the coroutine here skips applying the state.
        delay(delayMillis)
        val buttonVisibility = if (primary) SkipButton else CloseButton
        // A null request means the overlay is passed as null.
        val overlay = if (request != null) PromoPresenter.createOverlay(host, request) else null
        // Only the button mode and the overlay are passed; every other argument keeps its default.
        PromoPresenter.applyState(
            host = host,
            showButton = buttonVisibility,
            showOverlay = overlay
        )
    }
}
