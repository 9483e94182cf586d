/*
 * Schedules an ANR report on the thread scheduler after a timeout, and on firing sends an "anr"
 * event that may be followed by "anr_exit" and a process exit. Logger, analytics, scheduler,
 * platform and device state, stack trace truncation and the exit handler all come through the
 * delegated AnrDependencies. A timeout outside the allowed range is swapped for the default and
 * reported as "sk_warning" before scheduling.
 */
package pellevan.saykit.core

import kotlin.time.Duration

class AnrTracker internal constructor(
    delegate: AnrDependencies,
) : AnrDependencies by delegate {

    fun trackAnr(timeout: Duration, source: AnrSource?) {
        val minimumAnrTimeout = AnrTimeouts.minTimeout()
        val maximumAnrTimeout = AnrTimeouts.maxTimeout()

        // Both bounds are inclusive, so a timeout exactly at the minimum or the maximum is kept.
        val normalizedTimeout = if (timeout > maximumAnrTimeout || timeout < minimumAnrTimeout) {
            val defaultAnrTimeout = AnrTimeouts.defaultTimeout()
            val warningText = "[AnrTracker] timeout=$timeout"
            logger.warning(warningText)
            analytics.track(
                "sk_warning",
                extra = warningText,
            )
            defaultAnrTimeout
        } else {
            timeout
        }

        // The callback holds this tracker and the source, and these are the arguments reportAnr
        // takes.
        threadScheduler.schedule(normalizedTimeout, AnrReportCallback(tracker = this, source = source))
    }

    companion object {
        fun reportAnr(tracker: AnrTracker, e: Throwable, source: AnrSource?) {
            tracker.logger.exception(e)
            val platform = tracker.platformInfo.current()
            val isForeground = tracker.deviceState.isForeground()
            val isBackground = !isForeground
            val exception = tracker.exceptionTextUtils.getStackTraceTruncated(e)
            // Only an exact platform name of "Game" counts as a game.
            val isGame = platform.name == "Game"
            tracker.analytics.track(
                name = "anr",
                immediately = true,
                urgent = true,
                param1 = platform.type,
                param2 = if (isBackground) 1 else 0,
                extra = exception,
                extra2 = platform.name,
            )
            // With a null source only "anr" is sent and the process keeps running.
            if (source != null) {
                // Decides per source whether this ANR also reports anr_exit and exits
                val shouldExit = when (source) {
                    // Example: a game in the foreground exits for NotGameOrForeground, Foreground,
                    // Always and GameInForeground, but not for NotGame or NotGameInForeground.
                    AnrSource.NotGame -> !isGame

                    AnrSource.NotGameOrForeground -> !isGame || isForeground

                    AnrSource.NotGameInForeground -> !isGame && isForeground

                    AnrSource.Foreground -> isForeground

                    AnrSource.Always -> true

                    AnrSource.GameInForeground -> isGame && isForeground

                    else -> false
                }
                if (shouldExit) {
                    // Same payload as "anr", tracked before exit() is called.
                    tracker.analytics.track(
                        name = "anr_exit",
                        immediately = true,
                        urgent = true,
                        param1 = platform.type,
                        param2 = if (isBackground) 1 else 0,
                        extra = exception,
                        extra2 = platform.name,
                    )
                    tracker.exitHandler.exit()
                }
            }
        }
    }
}
