/*
 * Merges banner visibility, the current activity and the ad view, and on each change passes them
 * to adVisibilityCollector; suspends while collecting.
 */
package pellevan.saykit.core

import com.applovin.mediation.MaxAdFormat
import com.applovin.sdk.AppLovinSdk
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.combine

internal suspend fun adFlowCollector(
    bannerManager: AdBannerManager,
    sdk: AppLovinSdk,
    adFormat: MaxAdFormat,
    adUnitId: String
) {
    // combine emits only after all three flows have emitted once, then again whenever any one
    // changes.
    combine(
        bannerManager.visibility,
        bannerManager.activityFlow(),
        bannerManager.adViewFlow(adFormat, sdk, adUnitId)
    ) { isVisible, activity, adView ->
        adVisibilityCollector(
            bannerManager = bannerManager,
            adFormat = adFormat,
            isVisible = isVisible,
            activity = activity,
            adView = adView
        )
    }.collect()
}
