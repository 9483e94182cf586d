/*
 * Wraps an AdEnvironment, delegating logger and context to it, and is itself a Flow of ad events
 * backed by a shared flow with 64 extra buffer slots. emit uses tryEmit, so it never suspends; an
 * event with no collector, or one that meets a full buffer, is dropped. load pushes every banner
 * event it sees into this same flow, so collectors of the hub also observe native ad loads.
 */
package pellevan.saykit.core

import android.content.Context
import com.applovin.mediation.MaxAdFormat
import com.applovin.mediation.nativeAds.MaxNativeAdLoader
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.onStart

class AdEventHub(private val source: AdEnvironment) : AdEnvironment, Flow<Any> {
    private var loaded: Boolean = false
    private var adLoader: MaxNativeAdLoader? = null
    internal val eventFlow = MutableSharedFlow<Any>(extraBufferCapacity = 64)

    override fun logger(): Logger = source.logger()
    val logger: Logger get() = source.logger()

    override val context: Context
        get() = source.context

    fun emit(event: Any) {
        eventFlow.tryEmit(event)
    }

    fun emitAll(vararg events: Any) = events.forEach(::emit)

    override suspend fun collect(collector: FlowCollector<Any>) = eventFlow.collect(collector)

    /** Loads one native banner with the native ad unit id; null when it fails. */
    suspend fun load(format: MaxAdFormat): NativeAd? {
        // Created on first use and cached in adLoader, so later loads reuse the same loader.
        val loader = adLoader ?: MaxNativeAdLoader(AdsController.getNativeAdUnitId().orEmpty(), AdsController.getSdk(), context).also { adLoader = it }
        // onStart starts the load when collection begins; clicks pass through both handlers, and
        // the first event that is not a click ends the wait, after which first cancels the
        // producer.
        val event = channelFlow<BannerEvent> { NativeAdFlowProducer(loader).produce(this) }
            .onStart { NativeAdLoadLambda(loader, null)() }
            .onEach(AdBannerNativeEventHandler(this)::handle)
            .onEach(::emit)
            .first { it !is BannerClickedEvent }
        loaded = event is BannerLoadedEvent
        // Only a loaded event yields a NativeAd with its ad, view and the shared loader; any other
        // ending event gives null.
        return if (event is BannerLoadedEvent) NativeAd(event.ad, event.view, loader) else null
    }
}
