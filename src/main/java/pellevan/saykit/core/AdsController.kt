package pellevan.saykit.core

import android.app.Application
import android.os.Bundle
import com.applovin.mediation.MaxAd
import com.applovin.sdk.AppLovinSdk
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Facade over the AppLovin ad units; every ad object is looked up through ServiceLocator2 at call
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
     * Leaves the stored unit ids untouched, so the getters keep returning whatever the fields
     * already hold, null included.
     */
    internal suspend fun setAdUnitIds(
        interstitialAdUnitId: String,
        rewardedAdUnitId: String,
        bannerAdUnitId: String,
        mrecAdUnitId: String,
    ) {
    }

    internal fun getSdk(): AppLovinSdk? = sdk
    private fun resolveApplication(): Application = ServiceLocator2.application().value as Application
    internal fun getApplication() = resolveApplication()
    internal fun getInterstitialAdUnitId(): String? = interstitialAdUnitId
    internal fun getRewardedAdUnitId(): String? = rewardedAdUnitId
    internal fun getBannerAdUnitId(): String? = bannerAdUnitId
    internal fun getMrecAdUnitId(): String? = mrecAdUnitId
    fun isRewardedReady(): Boolean = (ServiceLocator2.rewardedAdFlow().value as RewardedAd).isReady()
    internal fun getAppOpenAdUnitId(): String? = appOpenAdUnitId
    internal fun getNativeAdUnitId(): String? = nativeAdUnitId
    internal fun getRewardedInterstitialAdUnitId(): String? = rewardedInterstitialAdUnitId
    fun showInterstitial() {
        // resolves the interstitial policy before the remote flag is read
        ServiceLocator2.interstitialPolicy().value
        // Checked on the calling thread before any coroutine starts, so a disabled interstitial
        // never schedules work on the main dispatcher.
        if (SayKitCore.config().disableInterstitial) {
            return
        }
        // The show attempt runs later on the main dispatcher; the caller gets no result and cannot
        // tell whether an ad appeared.
        resolveScope().launch(resolveDispatchers().main()) {
            (ServiceLocator2.adsStateFlow().value as AdsStateFlow).tryShowInterstitial()
        }
    }

    private fun resolveDispatchers(): CoroutineDispatchers = ServiceLocator2.dispatchers().value as CoroutineDispatchers
    private fun resolveScope(): CoroutineScope = ServiceLocator2.appScope().value as CoroutineScope
    internal fun getInterstitialAd(): InterstitialAdController {
        return ServiceLocator2.interstitialAdFlow().value as InterstitialAdController
    }
    fun isInterstitialReady(): Boolean {
        // resolves the interstitial policy before the remote flag is read
        ServiceLocator2.interstitialPolicy().value
        // Reports not ready when interstitials are disabled, even if an ad is loaded, so it agrees
        // with showInterstitial.
        if (SayKitCore.config().disableInterstitial) {
            return false
        }
        return (ServiceLocator2.interstitialAdFlow().value as InterstitialAdController).isReady()
    }
    fun getRewardedAd() = ServiceLocator2.rewardedAdFlow().value as RewardedAd
    internal fun getExtraAdUnitId(): String? = extraAdUnitId
    /**
     * Created on first access only, with the thread-safety mode given by
     * LazyScopeProvider.instance.
     */
    private val lazyScope = lazy(LazyScopeProvider.instance)

    fun loadRewarded() {
        // Called before scheduling the load so preparation happens on the caller's thread ahead of
        // the coroutine.
        prepare()
        resolveScope().launch(resolveDispatchers().main()) {
            (ServiceLocator2.rewardedAdFlow().value as RewardedAd).load()
        }
    }
    fun refresh() {
        resolveScope().launch(resolveDispatchers().main()) {
            (ServiceLocator2.adsStateFlow().value as AdsStateFlow).refresh(resolveApplication().getBaseContext())
        }
    }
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
        // Touching ServiceLocator2 forces its initialization before any member of this object is
        // used.
        ServiceLocator2
    }
}
