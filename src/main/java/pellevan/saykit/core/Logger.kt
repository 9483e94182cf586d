package pellevan.saykit.core

import android.util.Log

/** Writes to logcat under the tag "SayKit" while enabled. */
open class Logger {
    @Volatile
    var logging = true
    /** debug() writes only while set. */
    @Volatile
    var debugEnabled = false

    fun log(message: String) = write(Log.DEBUG, message)
    fun log(tag: String, t: Throwable) = write(Log.ERROR, tag, t)
    fun debug(message: String) {
        if (debugEnabled) write(Log.DEBUG, message)
    }
    fun info(message: String) = write(Log.INFO, message)
    fun warning(message: String) = write(Log.WARN, message)
    fun error(message: String, e: Throwable? = null) = write(Log.ERROR, message, e)
    /**
     * A throwable without a message is logged as an empty line followed by its stack trace.
     */
    fun exception(e: Throwable) = write(Log.ERROR, e.message.orEmpty(), e)

    private fun write(priority: Int, message: String, t: Throwable? = null) {
        // While logging is off nothing is written at any priority; a throwable's stack trace
        // follows the message after a newline.
        if (logging) Log.println(priority, "SayKit", if (t == null) message else message + "\n" + Log.getStackTraceString(t))
    }
}

/** The SDK's one logger; Debug.setLogsEnabled switches it. */
object AdsLogger : Logger() {
    /** Logcat needs no preparation. */
    fun setup() {}

    fun setEnabled(enabled: Boolean) {
        logging = enabled
    }

    /** Remote config runtime.debug == 1 turns the debug level on. */
    fun setDebug(flag: Int) {
        // Any value other than 1, including 0 for a missing field, turns debug output off.
        debugEnabled = flag == 1
    }
}
