package pellevan.saykit.core

import kotlinx.coroutines.launch

/**
 * Shows the rate prompt at most once, gated by a persisted shown flag.
 */
class RateAppManager internal constructor(
    delegate: RateAppDependencies,
) : RateAppDependencies by delegate {

    fun isRateAppShown(): Boolean = deviceClock.isRateAppPopupShown()

    fun rateApp(): Boolean {
        if (deviceClock.isRateAppPopupShown()) {
            return false
        }

        // The flag is marked before the review request, so a failed request is never retried.
        deviceClock.markRateAppPopupShown()
        analytics.sendEvent(type = "rate_app")

        // The review runs in the background; true is returned before its outcome is known.
        scope.launch(dispatchers.background()) {
            runCatching {
                inAppReviewManager.requestReview()
            }.onFailure { e ->
                logger.error(message = "[RateAppManager] Error", e)
                analytics.sendEvent(
                    type = "sk_exception",
                    errorText = "[RateAppManager] Error",
                    exceptionText = e.message,
                )
                errorReporter.report(e)
            }.onSuccess { result ->
                when (result) {
                    is ReviewSuccess -> {
                        logger.info(message = "[RateAppManager] Success")
                        analytics.sendEvent(
                            type = "sk_info",
                            errorText = "[RateAppManager] Success",
                        )
                    }

                    is ReviewError -> {}
                }
            }
        }
        return true
    }

    /**
     * Only records the prompt as shown and sends an event tagged with the position; no review is
     * requested.
     */
    fun rateAppWithSource(position: Int): Boolean {
        if (deviceClock.isRateAppPopupShown()) {
            return false
        }

        deviceClock.markRateAppPopupShown()
        analytics.sendEvent(
            type = "rate_app",
            positionStart = position,
            errorText = "custom",
        )
        return true
    }
}
