/*
 * If a token callback is registered, passes it the current notification token; otherwise does
 * nothing. The token is read only when a callback exists. One shared instance is exposed.
 */
package pellevan.saykit.core

import pellevan.saykit.SayKitNotificationTokenReceivedCallback

internal class NotificationTokenDispatch2 : () -> Unit {

    override fun invoke() {
        val callback: SayKitNotificationTokenReceivedCallback? = NotificationHelper.getTokenCallback()
        if (callback != null) {
            val token = NotificationHelper.getToken()
            callback.invoke(token)
        }
    }

    companion object {
        @JvmField
        val instance = NotificationTokenDispatch2()
    }
}
