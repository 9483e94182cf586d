/*
 * Wraps one webLoader.load call for this SDK, format and bid in a suspend lambda.
 */
package pellevan.saykit.core

import com.applovin.mediation.MaxAdFormat
import com.applovin.sdk.AppLovinSdk

internal fun AdLoadCoroutine(
    bannerManager: AdBannerManager,
    sdk: AppLovinSdk,
    format: MaxAdFormat,
    bid: String,
): suspend () -> WebAd? = {
    bannerManager.webLoader.load(sdk, format, bid)
}
