// Stands in for Firebase Analytics (com.google.firebase:firebase-analytics), which the registry does not serve:
// the members SayKit calls, keeping what they are given.
package com.google.firebase.analytics

import android.content.Context
import android.os.Bundle
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.Collections

class FirebaseAnalytics private constructor() {
    val events: MutableList<Pair<String, Bundle?>> = Collections.synchronizedList(mutableListOf())
    val userProperties: MutableMap<String, String?> = Collections.synchronizedMap(mutableMapOf())

    fun logEvent(name: String, params: Bundle?) {
        events += name to params
    }

    /**
     * Fixed and already complete here; the real task resolves later and may carry null.
     */
    val appInstanceId: Task<String> get() = Tasks.forResult("stand-in-app-instance-id")

    fun setUserProperty(name: String, value: String?) {
        userProperties[name] = value
    }

    companion object {
        private val instance = FirebaseAnalytics()

        @JvmStatic
        fun getInstance(context: Context) = instance
    }
}
