/*
 * Allows one rate-app prompt per stored flag. Both entry points return false once Storage records
 * it as shown. Otherwise they set the flag, track "rate_app" and return true. rateApp also
 * requests an in-app review on the background dispatcher, while rateAppWithSource only tags the
 * event with the position and "custom".
 */
package pellevan.saykit.core

import kotlinx.coroutines.launch

internal class RateAppManager internal constructor(
    delegate: RateAppDependencies,
) : RateAppDependencies by delegate {

    fun isRateAppShown(): Boolean = Storage.getRateAppPopupWasShowed()

    fun rateApp(): Boolean {
        if (Storage.getRateAppPopupWasShowed()) {
            return false
        }

        // The flag is set before the review is launched, so a repeat call made while the request
        // is still running already returns false.
        Storage.markRateAppPopupShowed()
        analytics.trackEvent(name = "rate_app")

        // The request is not awaited, so true means it was started, not that the review succeeded.
        // A ReviewError result is ignored.
        coroutineScope.launch(dispatchers.background()) {
            runCatching {
                inAppReviewManager.requestReview()
            }.onFailure { e ->
                logger.error(message = "[RateAppManager] Error", e)
                analytics.trackEvent(
                    name = "sk_exception",
                    extra = "[RateAppManager] Error",
                    extra2 = e.message,
                )
                errorReporter.report(e)
            }.onSuccess { result ->
                when (result) {
                    is ReviewSuccess -> {
                        logger.info(message = "[RateAppManager] Success")
                        analytics.trackEvent(
                            name = "sk_info",
                            extra = "[RateAppManager] Success",
                        )
                    }

                    is ReviewError -> {}
                }
            }
        }
        return true
    }

    fun rateAppWithSource(position: Int): Boolean {
        if (Storage.getRateAppPopupWasShowed()) {
            return false
        }

        Storage.markRateAppPopupShowed()
        analytics.trackEvent(
            name = "rate_app",
            param1 = position,
            extra = "custom",
        )
        return true
    }
}
