// Stands in for Firebase Cloud Messaging (com.google.firebase:firebase-messaging), which is not served here: the
// push service's client hands out one token.
package com.google.firebase.messaging

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class FirebaseMessaging private constructor() {
    /**
     * A fixed token and never a failed task here, whereas the real token is fetched from FCM and
     * can fail.
     */
    val token: Task<String> get() = Tasks.forResult(TOKEN)

    companion object {
        const val TOKEN = "stand-in-push-token"

        @JvmStatic
        fun getInstance() = FirebaseMessaging()
    }
}
