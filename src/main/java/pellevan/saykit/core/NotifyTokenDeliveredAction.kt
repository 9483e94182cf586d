/*
 * Passes the token stored in NotificationHelper to the registered callback, and does nothing when
 * none is registered.
 */
package pellevan.saykit.core

internal object NotifyTokenDeliveredAction : Function0<Unit> {
    override fun invoke() {
        val callback = NotificationHelper.tokenCallback()
        if (callback != null) {
            val token = NotificationHelper.token()
            callback.invoke(token)
        }
    }
}
