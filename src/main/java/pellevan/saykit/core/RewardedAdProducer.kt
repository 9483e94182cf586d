/*
 * Streams a rewarded ad's listener events into a channel, clearing the listener once the channel
 * closes.
 */
package pellevan.saykit.core

import com.applovin.mediation.ads.MaxRewardedAd

import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose

internal fun RewardedAdProducer(ad: MaxRewardedAd): suspend ProducerScope<RewardedAdEvent>.() -> Unit = {
    ad.setListener(RewardedAdListener(this))
    awaitClose(ClearRewardedListenerLambda(ad))
}
