package pellevan.saykit.core

import android.os.Bundle

/** Receives the extras of the intent the app was launched with. */
internal class LaunchExtrasHandler(private val logger: Logger) {
    fun handleIntent(extras: Bundle?) {
        // Only key names are logged, never values; null or empty extras log nothing.
        if (extras != null && !extras.isEmpty) logger.log("[LaunchExtrasHandler] extras=" + extras.keySet())
    }
}
