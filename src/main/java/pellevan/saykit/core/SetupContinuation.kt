package pellevan.saykit.core

import com.a.sdk.aSdk
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

/**
 * Saves setAdUnitIds state between suspensions; resuming re-enters with nulls and reads this
 * object.
 */
class SetupContinuation(
    private val outer: AdsController,
    completion: Continuation<Any?>?
) : ContinuationImpl(completion) {
    var owner: AdsController? = null
    var sdk: aSdk? = null
    var config: AdsConfig? = null
    var result: Any? = null
    var state = 0

    override fun invokeSuspend(result: Any?): Any? {
        this.result = result
        // Sign bit tells setAdUnitIds this is a resume, so it ignores the null arguments.
        state = state or Integer.MIN_VALUE
        return outer.setAdUnitIds(null, null, null, null, this)
    }
}
