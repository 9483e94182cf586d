package pellevan.saykit.core

internal class AppInstanceIdErrorHandler(private val tracker: ConsentStore) : (Throwable) -> Unit {

    /**
     * Logs, reports and records the failure, then stores a null id so consumers see no id.
     */
    override fun invoke(error: Throwable) {
        tracker.logger().error("[AppInstanceIdTracker]", error)
        tracker.eventTracker().report(
            "sk_exception",
            details = "[AppInstanceIdTracker]",
            extra = error.message,
        )
        tracker.errorReporter().recordException(error)
        ConsentStore.updateAppInstanceId(tracker, null)
    }
}
