/*
 * Calls the optional product callback with an empty string, doing nothing when it is null.
 */
package pellevan.saykit.core

import pellevan.saykit.SayKitInAppProductCallback

internal class ProductCallbackEmptyLambdaOne(private val callback: SayKitInAppProductCallback?) : () -> Unit {
    override fun invoke() {
        callback?.invoke("")
    }
}
