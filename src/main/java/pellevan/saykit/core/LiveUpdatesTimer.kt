/*
 * Emits Unit ticks into a shared flow at a fixed interval, in a private scope on the delegate's
 * background dispatcher. Each call to startTimer restarts, keeps or stops the tick loop.
 */
package pellevan.saykit.core

import kotlin.coroutines.EmptyCoroutineContext
import kotlin.time.Duration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch
import pellevan.shared.util.clear

class LiveUpdatesTimer(private val delegate: LiveUpdatesDependencies) : LiveUpdatesDependencies {
    val updatesFlow = MutableSharedFlow<Any>()

    private val scope = CoroutineScope(EmptyCoroutineContext)
    /**
     * Holds the last accepted duration; ZERO means no timer is running.
     */
    private var timerDuration: Duration = Duration.ZERO

    override fun logger(): Logger {
        return delegate.logger()
    }

    override fun dispatchers(): AppDispatchers {
        return delegate.dispatchers()
    }

    fun tickFlow(): MutableSharedFlow<Any> {
        return updatesFlow
    }

    fun startTimer(duration: Duration) {
        if (duration > Duration.ZERO) {
            // Asking again for the running duration returns early, so the phase is not reset. For
            // example, calling with 30s twice keeps a single loop.
            if (duration == timerDuration) return
            timerDuration = duration

            delegate.logger().debug("[LiveUpdates][Timer][stop]")
            // The old loop's scope is cleared before a new loop is launched.
            scope.clear()
            delegate.logger().debug("[LiveUpdates][Timer][start] duration=$duration")
            scope.launch(delegate.dispatchers().background()) {
                // Emits a tick every time the duration elapses until the scope is cleared.
                while (true) {
                    delay(duration)
                    updatesFlow.emit(Unit)
                }
            }
        } else {
            // A zero or negative duration stops the ticks and resets the stored value. A later
            // positive call then starts again, even with the old duration.
            timerDuration = Duration.ZERO
            delegate.logger().debug("[LiveUpdates][Timer][stop]")
            scope.clear()
        }
    }
}
