/*
 * Waits the configured load timeout, then reports a timeout to the owner unless cancelled first.
 */
package pellevan.saypromo.cache

import kotlinx.coroutines.delay

import pellevan.shared.util.checkIsActive

private class LoadTimeoutLambda(
    private val owner: AdController,
) {
    suspend operator fun invoke() {
        delay(TimeoutConfig.loadTimeout)
        checkIsActive()
        owner.onTimeout()
    }
}
