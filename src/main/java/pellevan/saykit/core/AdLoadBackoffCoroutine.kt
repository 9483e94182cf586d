package pellevan.saykit.core

import com.applovin.mediation.MaxAdFormat
import com.applovin.sdk.AppLovinSdk

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.CoroutineScope

// Runs the web ad load with backoff and stores its result in the shared reference.
internal fun AdLoadBackoffCoroutine(
    element: Ref.ObjectRef<Any?>,
    bannerManager: AdBannerManager,
    sdk: AppLovinSdk,
    format: MaxAdFormat,
    bid: String,
): suspend CoroutineScope.() -> Unit = {
    element.element = BannerPipelineProducer.loadWithBackoff(
        bannerManager,
        AdLoadCoroutine(bannerManager, sdk, format, bid)
    )
}
