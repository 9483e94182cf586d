/*
 * Emits Unit on the owner's tick flow and then waits the interval, forever, so the first tick
 * comes at once and later ticks come at least interval apart.
 */
package pellevan.saykit.core

import kotlin.time.Duration
import kotlinx.coroutines.delay
import pellevan.shared.util.checkIsActive

internal class RepeatingEmitLoop(private val owner: LiveUpdatesTimer, private val interval: Duration) {
    suspend fun run() {
        while (true) {
            checkIsActive()
            owner.tickFlow().emit(Unit)
            delay(interval)
        }
    }
}
