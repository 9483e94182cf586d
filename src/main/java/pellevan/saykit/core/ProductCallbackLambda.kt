/*
 * Calls the optional product callback with the stored message, doing nothing when the callback is
 * null.
 */
package pellevan.saykit.core

import pellevan.saykit.SayKitInAppProductCallback

internal class ProductCallbackLambda(private val message: String, private val callback: SayKitInAppProductCallback?) : () -> Unit {
    override fun invoke() {
        callback?.invoke(message)
    }
}
