package pellevan.saypromo.cache

import kotlin.time.Duration
import pellevan.shared.platform.CurrentDuration

/**
 * Measures the time since the last reset. With [increasing] the time while paused is left out;
 * otherwise pause and resume do nothing.
 */
internal class CountdownTimer(private val clock: CurrentDuration, private val increasing: Boolean = false) {
    private var start = clock.value
    private var pausedAt: Duration? = null

    /**
     * While paused the clock counts as frozen at pausedAt. Example: start 10 s, paused at 14 s,
     * now 20 s gives 4 s.
     */
    fun elapsed(): Duration = (pausedAt ?: clock.value) - start

    fun reset() {
        start = clock.value
        pausedAt = null
    }

    fun pause() {
        // A second pause keeps the first pause time.
        if (increasing && pausedAt == null) pausedAt = clock.value
    }

    fun resume() {
        val at = pausedAt ?: return
        // Moving start by the paused span leaves that span out: paused from 14 s to 20 s moves
        // start from 10 s to 16 s.
        start += clock.value - at
        pausedAt = null
    }
}
