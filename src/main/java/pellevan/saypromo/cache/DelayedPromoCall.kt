package pellevan.saypromo.cache

import kotlinx.coroutines.delay

/**
 * Applies the promo state once, after a fixed wait, from a coroutine.
 */
internal class DelayedPromoCall(
    private val delayMillis: Long,
    private val host: PromoPresenter,
    private val primary: Boolean,
    private val media: MediaConfig?
) {
    suspend fun run() {
        // Suspends without blocking, so cancelling the coroutine here skips applying the state.
        delay(delayMillis)
        val buttonVisibility = if (primary) SkipButton else CloseButton
        // A null media config means the overlay is passed as null.
        val overlay = if (media != null) PromoPresenter.createOverlay(host, media) else null
        // Only the button mode and the overlay are passed; every other argument keeps its default.
        PromoPresenter.applyState(
            host = host,
            showButton = buttonVisibility,
            showOverlay = overlay
        )
    }
}
