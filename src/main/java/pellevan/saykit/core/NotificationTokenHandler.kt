/*
 * Stores the received token, logs and tracks it, then posts NotifyTokenDeliveredAction to the main
 * thread so the registered callback reads the stored token.
 */
package pellevan.saykit.core

internal object NotificationTokenHandler : Function1<String?, Unit?> {
    override fun invoke(token: String?) {
        NotificationHelper.setToken(token)
        val namedMessage = buildString { append("[NotificationManager] token=").append(token) }
        val logger = NotificationHelper.logger()
        // A null token is tracked as code 1 with Denied and an empty extra; a non-null one as code
        // 0 with the token and Authorized.
        if (token == null) {
            logger.warning(namedMessage)
            NotificationHelper.eventTracker().trackEvent("notification_token", param1 = 1, extra = "", extra2 = "Denied")
        } else {
            logger.info(namedMessage)
            NotificationHelper.eventTracker().trackEvent("notification_token", param1 = 0, extra = token, extra2 = "Authorized")
        }
        NotificationHelper.mainThread().post(NotifyTokenDeliveredAction)
    }
}
