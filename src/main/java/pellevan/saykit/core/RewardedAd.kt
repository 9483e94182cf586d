/*
 * Wraps a MaxRewardedAd behind RewardedAdContract, taking the logger and store from the delegate.
 * initIfNeeded must run first: it waits for an activity, builds the MAX ad, launches a coroutine
 * that passes the ad's events through AdRewardedEventHandler into events, and may attach an Amazon
 * load result as local extras. Until then, isReady returns false, preload does nothing and show
 * logs an error.
 */
package pellevan.saykit.core

import com.applovin.mediation.ads.MaxRewardedAd
import com.applovin.sdk.AppLovinSdk
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.onEach

class RewardedAd(private val delegate: RewardedAdContract) : RewardedAdContract {
    override val logger: Logger
        get() = delegate.logger
    override val store: AdsLoaderRepository
        get() = delegate.store

    private var initialized = false
    private var rewardedAd: MaxRewardedAd? = null

    val events = MutableSharedFlow<Any>()
    val eventFlow: MutableSharedFlow<Any>
        get() = events

    fun isReady(): Boolean {
        return rewardedAd?.isReady ?: false
    }

    suspend fun initIfNeeded(sdk: AppLovinSdk?, amazonAdId: String?, maxAdId: String?) {
        logger.log("[AdRewarded][initIfNeeded] amazonAdId=$amazonAdId, maxAdId=$maxAdId")
        if (sdk == null) return
        if (maxAdId == null) return
        if (initialized) return

        // Set before the first suspension, so any later call returns early; a null SDK or ID
        // returns before this point, which leaves a retry possible.
        initialized = true

        val activity = ActivityBinder.awaitActivity()
        val maxAd = MaxRewardedAd.getInstance(maxAdId, sdk, activity)
        CoroutineHelpers.launchInScope {
            channelFlow(RewardedAdProducer(maxAd))
                .onEach(AdRewardedEventHandler(this@RewardedAd)::invoke)
                .collect(events)
        }
        if (amazonAdId == null) {
            rewardedAd = maxAd
        } else {
            // This is awaited before rewardedAd is assigned, so isReady stays false until the
            // Amazon load ends.
            val result = store.loadRewarded(amazonAdId)
            if (result is AdLoadError) {
                maxAd.setLocalExtraParameter("amazon_ad_error", result.error)
            } else if (result is AdLoadSuccess) {
                maxAd.setLocalExtraParameter("amazon_ad_response", result.response)
            }
            rewardedAd = maxAd
        }
    }

    suspend fun show() {
        val rewardedAd = this.rewardedAd
        if (rewardedAd == null) {
            logger.error("[AdRewarded][show] rewardedAd=null")
            return
        }
        logger.log("[AdRewarded][show]")
        rewardedAd.showAd()
    }

    suspend fun preload() {
        rewardedAd?.loadAd()
    }
}
