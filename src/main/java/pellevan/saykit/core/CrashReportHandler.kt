/*
 * Handles a throwable by logging it and tracking a crash event that carries its truncated message
 * and stack trace; if that fails, the new failure is logged and passed to the error reporter.
 */
package pellevan.saykit.core

internal class CrashReportHandler(
    private val crashTracker: ServiceRegistry,
) : Function1<Throwable, Unit> {
    override fun invoke(throwable: Throwable) {
        try {
            val logger = crashTracker.logger()
            logger.error("[CrashTracker]", throwable)
            val ex = crashTracker.eventTracker()
            crashTracker.exceptionTextUtils()
            val errMsg = ExceptionTextUtils.getLocalizedMessageTruncated(throwable)
            crashTracker.exceptionTextUtils()
            val errMsg2 = ExceptionTextUtils.getStackTraceTruncated(throwable)
            ex.track("crash", true, true, extra = errMsg, extra2 = errMsg2)
        } catch (ex2: Throwable) {
            // The nested try keeps invoke from throwing even when logging or reporting the
            // secondary failure also fails.
            try {
                val logger2 = crashTracker.logger()
                logger2.error("[CrashTracker]", ex2)
                val alerter = crashTracker.errorReporter()
                alerter.report(ex2)
            } catch (_: Throwable) {
            }
        }
    }
}
