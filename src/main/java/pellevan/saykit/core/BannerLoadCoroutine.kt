package pellevan.saykit.core

import com.applovin.mediation.MaxAdFormat

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.CoroutineScope

// Runs the load with backoff and stores its result in the shared reference.
internal fun BannerLoadCoroutine(
    element: Ref.ObjectRef<Any?>,
    bannerManager: AdBannerManager,
    format: MaxAdFormat,
): suspend CoroutineScope.() -> Unit = {
    element.element = BannerPipelineProducer.loadWithBackoff(bannerManager, LoadAdLambda(bannerManager, format))
}
