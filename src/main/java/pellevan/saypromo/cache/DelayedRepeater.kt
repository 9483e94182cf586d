package pellevan.saypromo.cache

import kotlin.jvm.internal.Ref
import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.coroutines.delay

/** Waits out the fractional part of [duration], then counts down the whole seconds and shows the final state. */
internal class DelayedRepeater(
    private val wholeSeconds: Ref.IntRef,
    private val duration: Duration,
    private val remainder: Ref.ObjectRef<Duration>,
    private val target: PromoPresenter,
    private val flag: Boolean,
    private val media: MediaConfig?,
) {
    /**
     * For 3.4 seconds this waits 0.4 seconds, then shows 3, 2 and 1, one tick apart, and finally
     * the end state.
     */
    suspend fun start() {
        wholeSeconds.element = duration.inWholeSeconds.toInt()
        val whole = wholeSeconds.element.toDuration(DurationUnit.SECONDS)
        remainder.element = duration - whole
        // A whole-second duration skips the initial wait entirely.
        if (remainder.element > Duration.ZERO) {
            delay(remainder.element)
        }
        var remaining: Int
        // A duration under one second shows no countdown and goes straight to the final state.
        for (i in 0 until wholeSeconds.element) {
            remaining = wholeSeconds.element - i
            target.applyState(
                buttonVisibility = RemainingSeconds(remaining),
                overlayState = null,
            )
            delay(AdConstants.tickInterval())
        }
        // The overlay is built only when a media config is present.
        target.applyState(
            buttonVisibility = if (flag) SkipButton else CloseButton,
            overlayState = media?.let { target.createOverlayFor(it) },
        )
    }
}
