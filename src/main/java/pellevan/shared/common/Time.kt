package pellevan.shared.common

import pellevan.shared.platform.CurrentDuration
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.time.Duration

/** Formats a time since the epoch as the device's local date and time. */
class DateTimeFormatter {
    @JvmName("format")
    fun format(time: Duration): String =
        SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US).format(Date(time.inWholeMilliseconds))
}

/** Measures the time passed since a moment read from [CurrentDuration]. */
class TimeDiffer(private val dependencies: Dependencies) {
    interface Dependencies {
        val currentDuration: CurrentDuration
    }

    /** Milliseconds passed since [start]. */
    @JvmName("getDiff")
    fun getDiff(start: Duration): Long = (dependencies.currentDuration.value - start).inWholeMilliseconds
}

class CurrentDateTime(dependencies: Dependencies) {
    interface Dependencies
}

class IdGenerator

class Md5Generator
