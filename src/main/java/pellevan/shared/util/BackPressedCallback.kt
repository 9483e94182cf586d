package pellevan.shared.util

import android.app.Activity
import android.os.Build
import android.window.OnBackInvokedDispatcher

/** Runs [action] on back: from onBackPressed, and from the back gesture on Android 13 and later. */
class BackPressedCallback(activity: Activity, private val action: () -> Unit) {
    init {
        // From API 33, back reaches the registered callback; below that, the activity must call
        // onBackPressed itself.
        if (Build.VERSION.SDK_INT >= 33) {
            activity.onBackInvokedDispatcher.registerOnBackInvokedCallback(
                OnBackInvokedDispatcher.PRIORITY_DEFAULT
            ) { action() }
        }
    }

    fun onBackPressed() = action()
}
