/*
 * Hands out four shared services; the ServiceLocator-backed ones are read again at every call.
 */
package pellevan.saykit.core

/** What [CrashReportHandler] reports through. */
internal object ServiceRegistry {
    fun logger() = ServiceLocator.logger
    fun eventTracker() = AdsAnalytics
    fun exceptionTextUtils() = ExceptionTextUtils
    fun errorReporter() = ServiceLocator.errorReporter
}
