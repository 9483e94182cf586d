/*
 * Cuts stack traces and messages to 3000 characters; a null message becomes empty.
 */
package pellevan.saykit.core

object ExceptionTextUtils {
    fun getStackTraceTruncated(e: Throwable): String {
        return e.stackTraceToString().take(3000)
    }

    fun getLocalizedMessageTruncated(e: Throwable): String {
        return e.localizedMessage?.take(3000) ?: ""
    }
}
