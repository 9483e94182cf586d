/*
 * Invokes the wrapped product callback with an empty string, and does nothing when no callback was
 * given.
 */
package pellevan.saykit.core

import pellevan.saykit.SayKitInAppProductCallback

internal class InAppEmptyCallback(private val callback: SayKitInAppProductCallback?) : () -> Unit {

    override fun invoke() {
        val callback = this.callback
        if (callback != null) {
            callback.invoke("")
        }
    }
}
