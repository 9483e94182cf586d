package pellevan.saykit.core

import android.app.Application
import android.os.Bundle
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdFormat
import com.applovin.sdk.AppLovinSdk
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Facade over the AppLovin ad units; every ad object is looked up through ServiceLocator at call
 * time, so nothing here holds a reference past one call.
 */
internal object AdsController {

    private var sdk: AppLovinSdk? = null
    private var interstitialAdUnitId: String? = null
    private var rewardedAdUnitId: String? = null
    private var bannerAdUnitId: String? = null
    private var mrecAdUnitId: String? = null
    private var appOpenAdUnitId: String? = null
    private var nativeAdUnitId: String? = null
    private var rewardedInterstitialAdUnitId: String? = null
    private var extraAdUnitId: String? = null

    /**
     * Stores the unit ids, waits for the SDK, then sets up the interstitial, the rewarded ad and the
     * banner, each in its own coroutine.
     */
    internal suspend fun setAdUnitIds(
        nativeAdUnitId: String?,
        bannerAdUnitId: String?,
        interstitialAdUnitId: String?,
        rewardedAdUnitId: String?,
    ) {
        this.nativeAdUnitId = nativeAdUnitId
        this.bannerAdUnitId = bannerAdUnitId
        this.interstitialAdUnitId = interstitialAdUnitId
        this.rewardedAdUnitId = rewardedAdUnitId
        val sdk = awaitSdk(resolveApplication())
        this.sdk = sdk
        resolveScope().launch(resolveDispatchers().main()) { InterstitialSetupLambda()() }
        resolveScope().launch(resolveDispatchers().main()) { RewardedSetupLambda()() }
        resolveScope().launch(resolveDispatchers().main()) {
            getBannerManager().initIfNeeded(MaxAdFormat.BANNER, sdk, null, null, bannerAdUnitId, null)
        }
        resolveScope().launch(resolveDispatchers().main(), block = collectFlowCoroutine)
    }

    internal fun getSdk(): AppLovinSdk? = sdk
    private fun resolveApplication(): Application = ServiceLocator.application
    internal fun getApplication() = resolveApplication()
    internal fun getInterstitialAdUnitId(): String? = interstitialAdUnitId
    internal fun getRewardedAdUnitId(): String? = rewardedAdUnitId
    internal fun getBannerAdUnitId(): String? = bannerAdUnitId
    internal fun getMrecAdUnitId(): String? = mrecAdUnitId
    fun isRewardedLoaded(): Boolean = ServiceLocator.rewardedAd.isReady()
    internal fun getAppOpenAdUnitId(): String? = appOpenAdUnitId
    internal fun getNativeAdUnitId(): String? = nativeAdUnitId
    internal fun getRewardedInterstitialAdUnitId(): String? = rewardedInterstitialAdUnitId
    fun showInterstitialAd() {
        // resolves the SDK config before the remote flag is read
        ServiceLocator.sayKitConfig
        // Checked on the calling thread before any coroutine starts, so a disabled interstitial
        // never schedules work on the main dispatcher.
        if (SayKitCore.getConfig().disableInterstitial) {
            return
        }
        // The show attempt runs later on the main dispatcher; the caller gets no result and cannot
        // tell whether an ad appeared.
        resolveScope().launch(resolveDispatchers().main()) {
            ServiceLocator.adsState.tryShowInterstitial()
        }
    }

    private fun resolveDispatchers(): AppDispatchers = ServiceLocator.dispatchers
    private fun resolveScope(): CoroutineScope = ServiceLocator.coroutineScope
    internal fun getInterstitialAd(): InterstitialAdController {
        return ServiceLocator.interstitialAdController
    }
    fun isInterstitialLoaded(): Boolean {
        // resolves the SDK config before the remote flag is read
        ServiceLocator.sayKitConfig
        // Reports not ready when interstitials are disabled, even if an ad is loaded, so it agrees
        // with showInterstitialAd.
        if (SayKitCore.getConfig().disableInterstitial) {
            return false
        }
        return ServiceLocator.interstitialAdController.isReady
    }
    fun getRewardedAd() = ServiceLocator.rewardedAd
    internal fun getExtraAdUnitId(): String? = extraAdUnitId
    fun loadRewarded() {
        // Called before scheduling the load so preparation happens on the caller's thread ahead of
        // the coroutine.
        prepare()
        resolveScope().launch(resolveDispatchers().main()) {
            ServiceLocator.rewardedAd.preload()
        }
    }
    fun refresh() {
        resolveScope().launch(resolveDispatchers().main()) {
            ServiceLocator.adsState.refresh(resolveApplication().getBaseContext())
        }
    }
    fun loadInterstitial() {
        resolveScope().launch(resolveDispatchers().main()) {
            getInterstitialAd().load()
        }
    }
    fun showRewardedAd() {
        resolveScope().launch(resolveDispatchers().main(), block = ShowRewardedAdLambda())
    }
    fun showBanner() = getBannerManager().show()
    fun hideBanner() = getBannerManager().hide()
    private fun getBannerManager() = ServiceLocator.adBannerManager
    fun prepare() {
    }
    fun onAdLoaded(ad: MaxAd) {
    }
    fun onStart() {
    }
    fun onPause() {
    }
    fun onResume() {
    }
    fun onStop() {
    }
    fun onDestroy() {
    }
    /**
     * Nested bundles turn into nested maps recursively; insertion order of the key set is kept by
     * the linked map.
     */
    private fun bundleToMap(bundle: Bundle): LinkedHashMap<String, Any?> {
        val keyValues = linkedMapOf<String, Any?>()
        bundle.keySet().forEach { key ->
            val value = when (val rawValue = bundle.get(key)) {
                is Bundle -> bundleToMap(rawValue)
                else -> rawValue
            }
            keyValues[key] = value
        }
        return keyValues
    }

    init {
        // Touching ServiceLocator forces its initialization before any member of this object is
        // used.
        ServiceLocator
    }
}
