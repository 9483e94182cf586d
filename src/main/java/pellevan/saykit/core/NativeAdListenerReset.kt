/*
 * Close action that detaches the loader's native ad listener by setting it to null.
 */
package pellevan.saykit.core

import com.applovin.mediation.nativeAds.MaxNativeAdLoader

internal class NativeAdListenerReset(private val loader: MaxNativeAdLoader) : Function0<Unit> {
    override fun invoke() = loader.setNativeAdListener(null)
}
