/*
 * Defers a rate-app request to the given RateAppManager until run is called.
 */
package pellevan.saykit.core

internal class RateAppAction(private val rateAppManager: RateAppManager) {
    suspend fun run() {
        rateAppManager.rateApp()
    }
}
