package pellevan.saykit.core

import kotlinx.coroutines.flow.FlowCollector

/** Reports banner clicks and impressions (a paid banner) to AdsManager. */
internal object BannerEventCollector : FlowCollector<Any> {
    override suspend fun emit(value: Any) {
        // Other event types are ignored; each revenue-paid event counts as one impression.
        when (value) {
            is AdClicked -> AdsManager.onBannerClicked(value.ad.networkName, value.ad.adUnitId)
            is AdRevenuePaid -> AdsManager.onBannerImpression(value.ad.networkName, value.ad.adUnitId)
        }
    }
}
