/*
 * Handles a notification token failure: logs it, tracks a notification_token event with code 2 and
 * Denied, then posts NotifyTokenReceivedAction to the main thread.
 */
package pellevan.saykit.core

internal object NotificationTokenErrorHandler : Function1<Throwable, Unit?> {
    override fun invoke(throwable: Throwable) {
        val logger = NotificationHelper.logger()
        logger.error("[NotificationManager]", throwable)
        NotificationHelper.eventTracker().trackEvent("notification_token", param1 = 2, extra = "", extra2 = "Denied")
        NotificationHelper.mainThread().post(NotifyTokenReceivedAction)
    }
}
