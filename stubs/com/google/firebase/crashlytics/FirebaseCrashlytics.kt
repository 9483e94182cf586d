// Stands in for Firebase Crashlytics (com.google.firebase:firebase-crashlytics), which the registry does not
// serve: the members SayKit calls, keeping what they are given.
package com.google.firebase.crashlytics

import java.util.Collections

class FirebaseCrashlytics private constructor() {
    val logs: MutableList<String> = Collections.synchronizedList(mutableListOf())
    val exceptions: MutableList<Throwable> = Collections.synchronizedList(mutableListOf())
    val customKeys: MutableMap<String, String> = Collections.synchronizedMap(mutableMapOf())

    fun log(message: String) {
        logs += message
    }

    fun recordException(throwable: Throwable) {
        exceptions += throwable
    }

    /**
     * Keeps every key here; real Crashlytics keeps at most 64.
     */
    fun setCustomKey(key: String, value: String) {
        customKeys[key] = value
    }

    companion object {
        private val instance = FirebaseCrashlytics()

        @JvmStatic
        fun getInstance() = instance
    }
}
