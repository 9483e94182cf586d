/*
 * Turns the native ad loader's callbacks into a producer: a BannerListener bound to the scope is
 * installed, then the listener is cleared once the channel closes.
 */
package pellevan.saykit.core

import com.applovin.mediation.nativeAds.MaxNativeAdLoader
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose

internal class NativeAdFlowProducer(private val loader: MaxNativeAdLoader) {
    suspend fun produce(scope: ProducerScope<BannerEvent>) {
        loader.setNativeAdListener(BannerListener(scope))
        return scope.awaitClose(NativeAdListenerReset(loader))
    }
}
