package pellevan.saykit.core

import com.a.m.MaxAdFormat
import com.a.sdk.aSdk
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.flow.Flow

/**
 * Holds the locals of runBannerLoads across suspension points so it can resume where it stopped.
 */
class FetchContinuation(
    completion: Continuation<Any?>?
) : ContinuationImpl(completion) {
    lateinit var source: AdBannerManager
    lateinit var sdk: aSdk
    lateinit var adUnitId: String
    lateinit var flow: Flow<Any?>
    lateinit var producerScope: ProducerScope<Any?>
    lateinit var startTimeRef: Ref.LongRef
    lateinit var endTimeRef: Ref.LongRef
    lateinit var adFormat: MaxAdFormat
    lateinit var attemptRef: Ref.IntRef
    lateinit var countRef: Ref.IntRef
    lateinit var adRef: Ref.ObjectRef<Any?>
    lateinit var resultRef: Ref.ObjectRef<Any?>
    var value: Any? = null
    var index: Int = 0
    var count: Int = 0
    var state: Int = 0
    var result: Any? = null

    override fun invokeSuspend(result: Any?): Any? {
        this.result = result
        // Setting the sign bit marks this call as a resume rather than a fresh entry into the
        // state machine.
        this.state = state or Integer.MIN_VALUE
        return BannerPipelineProducer.runBannerLoads(this)
    }
}
