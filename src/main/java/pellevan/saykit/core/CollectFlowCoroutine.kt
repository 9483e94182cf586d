/*
 * Coroutine body passing each banner event from the banner manager to BannerEventCollector.
 */
package pellevan.saykit.core

import kotlinx.coroutines.CoroutineScope

internal val collectFlowCoroutine: suspend CoroutineScope.() -> Unit = {
    ServiceLocator.adBannerManager.bannerEvents().collect(BannerEventCollector)
}
