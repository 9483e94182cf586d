package pellevan.saykit.core

/** Hands caught exceptions to the crash reporter. */
class ErrorReporter {
    /**
     * Forwards every throwable as given; no filtering or rethrow happens here.
     */
    fun report(t: Throwable) = AnalyticsLogger.logCrashlyticsException(t)
}
