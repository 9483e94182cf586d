package pellevan.saykit.core

import com.applovin.mediation.MaxAdFormat
import com.applovin.sdk.AppLovinSdk
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.combine

internal suspend fun adFlowCollector(
    bannerManager: AdBannerManager,
    sdk: AppLovinSdk,
    max_ad_format: MaxAdFormat,
    adUnitId: String
) {
    // Any change in visibility, activity or ad view reruns the show/hide step with the latest
    // three values; nothing happens until each flow has emitted once.
    combine(
        bannerManager.visibility,
        bannerManager.activityFlow(),
        bannerManager.adViewFlow(max_ad_format, sdk, adUnitId)
    ) { isVisible, activity, adView ->
        adVisibilityCollector(
            bannerManager = bannerManager,
            adFormat = max_ad_format,
            isVisible = isVisible,
            activity = activity,
            adView = adView
        )
    }.collect()
}
