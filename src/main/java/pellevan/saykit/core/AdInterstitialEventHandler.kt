/*
 * Turns each interstitial ad event into one tagged log line on the controller's logger. Display
 * failures log as errors and load failures as warnings. Clicks, displays, hides and loads log as
 * info, and any other event is ignored.
 */
package pellevan.saykit.core

internal class AdInterstitialEventHandler(
    private val controller: InterstitialAdController
) {
    /**
     * Only logs; it changes no controller state, even though it is a suspend function.
     */
    suspend fun handle(event: AdEvent) {
        when (event) {
            is AdClicked -> {
                controller.logger.info("[AdInterstitial][event] Clicked")
            }

            is AdDisplayFailed -> {
                controller.logger.error("[AdInterstitial][event] DisplayFailed")
            }

            is AdDisplayed -> {
                controller.logger.info("[AdInterstitial][event] Displayed")
            }

            is AdHidden -> {
                controller.logger.info("[AdInterstitial][event] Hidden")
            }

            is AdLoadFailed -> {
                controller.logger.warning("[AdInterstitial][event] LoadFailed")
            }

            is AdLoadLoaded -> {
                controller.logger.info("[AdInterstitial][event] Loaded")
            }

            else -> {}
        }
    }
}
