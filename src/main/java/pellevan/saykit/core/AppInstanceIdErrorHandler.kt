/*
 * Handles a failure to get the app instance id. It logs the error, tracks an sk_exception event
 * with the message and reports the error. It then stores null as the id.
 */
package pellevan.saykit.core

internal class AppInstanceIdErrorHandler(private val tracker: ConsentStore) : (Throwable) -> Unit {

    override fun invoke(error: Throwable) {
        tracker.logger().error("[AppInstanceIdTracker]", error)
        tracker.eventTracker().trackEvent(
            "sk_exception",
            extra = "[AppInstanceIdTracker]",
            extra2 = error.message,
        )
        tracker.errorReporter().report(error)
        ConsentStore.updateAppInstanceId(tracker, null)
    }
}
