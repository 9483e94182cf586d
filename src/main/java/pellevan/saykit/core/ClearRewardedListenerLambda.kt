/*
 * Detaches the rewarded ad's listener by setting it to null.
 */
package pellevan.saykit.core

import com.applovin.mediation.ads.MaxRewardedAd

internal class ClearRewardedListenerLambda(private val ad: MaxRewardedAd) : () -> Unit {
    override fun invoke() {
        ad.setListener(null)
    }
}
