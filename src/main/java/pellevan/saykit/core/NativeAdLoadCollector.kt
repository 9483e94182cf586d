/*
 * Turns the loader's output into a channel flow through NativeAdFlowProducer and passes each event
 * to the native event handler. It then forwards the events into the owner's eventFlow, suspending
 * while it collects.
 */
package pellevan.saykit.core

import com.applovin.mediation.nativeAds.MaxNativeAdLoader
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.onEach

internal suspend fun nativeAdLoadCollector(owner: AdEventHub, loader: MaxNativeAdLoader) {
    channelFlow<BannerEvent> { NativeAdFlowProducer(loader).produce(this) }
        .onEach(AdBannerNativeEventHandler(owner)::handle)
        .collect(owner.eventFlow)
}
