package pellevan.saykit.core

import android.os.Handler

/** Runs posted actions on the main thread, in the order they were posted. */
class EventDispatcher(private val handler: Handler) {
    /**
     * Returns at once; the action runs later on the handler's thread.
     */
    fun post(action: () -> Unit) {
        handler.post(action)
    }
}
