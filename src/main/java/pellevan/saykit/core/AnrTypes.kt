package pellevan.saykit.core

import kotlin.time.Duration
import kotlin.time.Duration.Companion.seconds

/** What [AnrTracker] works with. */
interface AnrDependencies {
    val logger: Logger
    val analytics: Analytics
    val platformInfo: PlatformInfo
    val deviceState: DeviceState
    val exceptionTextUtils: ExceptionTextUtils
    val threadScheduler: ThreadScheduler
    val exitHandler: ExitHandler
}

/** Which ANRs also end the app (see [AnrTracker.reportAnr]); [Never] and a null source end none. */
enum class AnrSource { NotGame, NotGameOrForeground, NotGameInForeground, Foreground, Always, GameInForeground, Never }

/**
 * The ANR timeout lies between 1 and 60 seconds and is 5 seconds by default.
 */
object AnrTimeouts {
    fun minTimeout() = 1.seconds
    fun maxTimeout() = 60.seconds
    fun defaultTimeout() = 5.seconds
}

/** What runs on the main thread: [name] "Game" for the game engine. */
class Platform(val name: String, val type: Int)

interface PlatformInfo {
    fun current(): Platform
}

interface DeviceState {
    fun isForeground(): Boolean
}

interface ExitHandler {
    fun exit()
}

/** Runs the callback with the main thread's stack when the main thread does not answer within the timeout. */
interface ThreadScheduler {
    /**
     * The timeout is how long the main thread may stay silent before the callback runs.
     */
    fun schedule(timeout: Duration, callback: AnrReportCallback)
}

/**
 * Binds the tracker and the source, so the scheduler only has to pass the stack.
 */
class AnrReportCallback(private val tracker: AnrTracker, private val source: AnrSource?) : (Throwable) -> Unit {
    override fun invoke(e: Throwable) = AnrTracker.reportAnr(tracker, e, source)
}
