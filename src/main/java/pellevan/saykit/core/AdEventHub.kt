package pellevan.saykit.core

import android.content.Context
import com.applovin.mediation.nativeAds.MaxNativeAdLoader
import kotlinx.coroutines.flow.MutableSharedFlow

/**
 * Wraps another environment and forwards logger and context to it unchanged.
 */
class AdEventHub(private val source: AdEnvironment) : AdEnvironment {
    private var loaded: Boolean = false
    private var adLoader: MaxNativeAdLoader? = null
    /**
     * Has no replay buffer, so events emitted with no subscriber are dropped.
     */
    private val eventFlow = MutableSharedFlow<Any>()

    override fun logger(): Logger = source.logger()

    override val context: Context
        get() = source.context
}
