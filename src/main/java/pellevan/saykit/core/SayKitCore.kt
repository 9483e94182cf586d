/*
 * Singleton entry point of the SDK: the host calls initialize once with a config, which stores it
 * and launches runInitSequence on the main dispatcher of the shared scope. That sequence starts
 * analytics and ads, loads and awaits the remote config, runs startup work, and steps the init
 * state from Platform through RemoteConfig, Consent, Idfa and Gdpr to Done, posting each change
 * through the event dispatcher. Most other methods delegate to RemoteConfigManager or to objects
 * fetched from ServiceLocator, and the banner calls do nothing until the state is Done.
 */
package pellevan.saykit.core

import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import pellevan.saykit.SayKitConfig
import pellevan.saykit.SayKitInitState
import pellevan.saykit.SayKitInitStateChangedCallback
import pellevan.saykit.SayKitLanguage
import pellevan.saykit.SayKitLocalization
import pellevan.saykit.SayKitRemoteConfigUpdatedCallback
import pellevan.saykit.SayKitSayCatalogShownCallback
import pellevan.saykit.ShowCatalogLambda
import pellevan.saykit.TrackCatalogOfferLambda
import pellevan.shared.common.AppInfo
import pellevan.shared.util.orEmpty
import pellevan.shared.util.trimOrNullIfBlank

object SayKitCore {
    /**
     * Throttle stamps in Timestamps.now() units; a manual show or hide within one unit of the last
     * tracked one is not reported again.
     */
    private var lastHideBannerTime = 0
    private var lastBannerShowTime = 0
    /**
     * Set by initialize and subtracted at the end of runInitSequence to get the total init time.
     */
    private var startTime = 0
    /**
     * Holds the default SayKitConfig until initialize replaces it, so earlier reads see the
     * defaults.
     */
    private var config = SayKitConfig()
    /**
     * Stays None until initialize; only from None can initialization begin.
     */
    private var initState = SayKitInitState.None
    private var initStateCallback: SayKitInitStateChangedCallback? = null
    /**
     * Runs once, on first access to SayKitCore, before any of its methods execute.
     */
    init {
        GameInitializerTask()
        AdsLogger.setup()
    }
    fun isInitialized(): Boolean {
        return initState == SayKitInitState.Done
    }
    fun requestCustomNotification()  {
        // When this flag is false, runInitSequence asks for the permission itself, so this call
        // only acts for hosts that chose their own moment.
        if(config.customNotificationRequest) {
            NotificationHelper.requestPermission()
        }
    }
    fun requestRemoteConfigUpdate(): Boolean {
        return RemoteConfigManager.requestRefreshIfStale()
    }
    fun hasLocalization(key: String?): Boolean {
        return localizationProvider.hasMessage(key.orEmpty)
    }
    fun getLocalization(
        key: String?,
        arg1: String?,
        arg2: String?,
        arg3: String?,
        arg4: String?,
        arg5: String?,
    ): SayKitLocalization {
        return localizationProvider.localize(
            key.orEmpty,
            arg1,
            arg2,
            arg3,
            arg4,
            arg5
        )
    }
    fun getConfig(): SayKitConfig {
        return config
    }
    fun getInitState(): SayKitInitState {
        return initState
    }
    /**
     * True only when the network is reachable, the runtime status is exactly 1 and gdpr_applicable
     * is positive.
     */
    fun isGdprApplicable(): Boolean {
        return HttpFetcher.networkStatus() != NetworkStatus.NotReachable
            && getRuntimeConfig().runtime.status == 1
            && getRuntimeConfig().runtime.gdpr_applicable > 0
    }
    fun setRemoteConfigCallback(notifyWithTimeout: Boolean, callback: SayKitRemoteConfigUpdatedCallback?) {
        RemoteConfigManager.setUpdateCallback(notifyWithTimeout, callback)
    }
    fun setInitStateCallback(callback: SayKitInitStateChangedCallback?) {
        initStateCallback = callback
    }
    fun getInitStateCallback() = initStateCallback
    fun getRemoteConfigPath(): String {
        return RemoteConfigManager.getConfigFilePath()
    }
    fun getRuntimeConfig(): RemoteConfig {
        return RemoteConfigManager.getConfig()
    }
    /**
     * Only params is mapped through orEmpty; a null placement or callback is passed on as is.
     */
    suspend fun showSayCatalogue(placement: String?, params: String?, callback: SayKitSayCatalogShownCallback?) =
        ShowCatalogLambda(placement, params.orEmpty, callback)()
    suspend fun trackSayCatalogueOffer(source: String?) = TrackCatalogOfferLambda(source.orEmpty)()
    fun getGameSettingsJson(): String {
        return RemoteConfigManager.getConfig().gameSettingsJson
    }
    /**
     * Throws on a null config; any later call logs and returns without touching state, and even
     * the first returns before the launched sequence has finished.
     */
    fun initialize(config: SayKitConfig?, environmentParams: String?) {
        if (config == null) {
            throw IllegalArgumentException("config is null")
        }
        if(initState == SayKitInitState.None) {
            setInitState(SayKitInitState.Platform)
        } else {
            AdsLogger.log("SayKit init was started earlier.")
            return
        }
        // Taken before the launch, so the measured init time also covers the wait for the main
        // dispatcher.
        startTime = Timestamps.now()
        // Qualified because the parameter shadows the field.
        SayKitCore.config = config
        appScope.launch(dispatchers().main()) {
            runInitSequence(environmentParams)
        }
    }

    fun getRateAppStatus(): Boolean {
        return rateAppManager.isRateAppShown()
    }

    fun showRateAppPopup(): Boolean {
        return rateAppManager.rateApp()
    }

    fun showCustomRateAppPopup(source: Int): Boolean {
        return rateAppManager.rateAppWithSource(source)
    }

    fun showBanner(manually: Boolean) {
        if(!isInitialized()) return
        AdsManager.showBannerAd()
        if(manually) {
            // For example, with the last stamp at 100 a call at 101 gives 1, which is not above 1,
            // so nothing is tracked; a call at 102 is tracked and moves the stamp to 102. The
            // banner itself is shown either way.
            if (Timestamps.now() - lastBannerShowTime <= 1) return
            AdsAnalytics.track("show_banner")
            lastBannerShowTime = Timestamps.now()
        }
    }
    fun hideBanner(manually: Boolean) {
        if(!isInitialized()) return
        AdsManager.hideBanner()
        if(manually) {
            // Same one-unit throttle as showBanner, kept in its own stamp so shows and hides do
            // not block each other.
            if (Timestamps.now() - lastHideBannerTime <= 1) return
            AdsAnalytics.track("hide_banner")
            lastHideBannerTime = Timestamps.now()
        }
    }
    fun requestConfigMigration(source: String?) {
        remoteConfigManager.requestConfigMigration(source.orEmpty)
    }
    /**
     * Returns true only when both the place and its group resolve and the group's show_popup maps
     * to Custom; a missing group counts as 0, and any throwable is reported as sk_exception and
     * yields false.
     */
    fun isCustomPopupForPlace(adsPlaceId: String): Boolean {
        try {
            val place = getRuntimeConfig().findAdsPlace(adsPlaceId)
            if(place != null) {
                val group = getRuntimeConfig().findAdsGroup(place.group)
                return AdPositionFactory.create(group?.show_popup ?: 0)  == AdPosition.Custom
            }
        } catch (t: Throwable) {
            AdsAnalytics.track("sk_exception", extra = "GetPopupType " + t.message)
        }
        return false
    }

    fun getDispatchers() = dispatchers()
    fun getCoroutineScope() = appScope
    fun getLanguage() = languageHolder.getLanguage()
    fun setLanguage(language: SayKitLanguage?) {
        // A null language is ignored rather than clearing the current one.
        if (language == null) return
        languageHolder.setLanguage(language)
    }
    fun applyLanguage(language: SayKitLanguage?) {
        if (language == null) return
        languageHolder.applyLanguage(language)
    }
    fun getLanguageProvider() = languageHolder
    fun openSubscriptions(subscriptionId: String) {
        // The subscription id and the app's package name go into the query string as given.
        val url = "https://play.google.com/store/account/subscriptions?sku=$subscriptionId&package=" + appInfo().packageName
        browserOpener.open(url)
    }
    fun getAdsManager() = adsManager()
    fun getAppInfo(): AppInfo = appInfo()

    /**
     * These members are getters, so every use reads ServiceLocator at call time instead of
     * capturing a value when SayKitCore is first touched.
     */
    private fun dispatchers() = ServiceLocator.dispatchers
    private fun appInfo() = ServiceLocator.appInfo
    private val appScope get() = ServiceLocator.coroutineScope
    private val remoteConfigManager get() = RemoteConfigManager
    private val localizationProvider get() = ServiceLocator.localizationProvider
    private val languageHolder get() = ServiceLocator.languageHolder
    private val rateAppManager get() = ServiceLocator.rateAppManager
    private val browserOpener get() = ServiceLocator.browserOpener
    private fun adsManager() = AdsManager

    private fun setInitState(newState: SayKitInitState) {
        // The field is updated before posting, so getInitState already returns the new state while
        // the notification is pending.
        initState = newState
        ServiceLocator.eventDispatcher.post(InitStateNotifier(newState))
    }
    internal suspend fun runInitSequence(environmentParams: String?) {
        AnalyticsLogger.start()
        adsManager().initialize()
        ImpressionLogManager.start()
        // The config is keyed by the app key and the app's version name.
        RemoteConfigManager.loadConfig(
            appKey = config.appKey,
            appVersion = appInfo().version.name,
        )
        setInitState(SayKitInitState.RemoteConfig)
        // Everything below, including SdkStartupWork, waits until the remote config has finished
        // loading.
        RemoteConfigManager.awaitInitialized()
        // The sequence suspends here until the background startup work is done.
        withContext(dispatchers().background()) {
            SdkStartupWork()
        }
        // Consent is posted before the GDPR check runs and Idfa after it.
        setInitState(SayKitInitState.Consent)
        GdprConsentManager.checkAndShowGdpr()
        setInitState(SayKitInitState.Idfa)
        // Launched and not awaited, so the sequence carries on at once.
        appScope.launch(dispatchers().main()) {
            AnalyticsStartupWork()
        }
        AdsAnalytics.begin()
        // The advertising id loads in the background; until then it reads as empty.
        appScope.launch(dispatchers().io()) { ServiceLocator.advertisingIdManager.getOrLoad() }
        val connectionType = HttpFetcher.getConnectionType()
        // A blank app key turns to null and prints as "appKey: null"; a key of " abc " with only a
        // banner id "b1" set gives "appKey: abc, bnrId: b1".
        val data = StringBuilder("appKey: " + config.appKey.trimOrNullIfBlank())
        if(config.bannerAdUnitId.length > 0)
            data.append(", bnrId: ${config.bannerAdUnitId}")
        if(config.interstitialAdUnitId.length > 0)
            data.append(", intId: ${config.interstitialAdUnitId}")
        if(config.rewardedAdUnitId.length > 0)
            data.append(", rwdId: ${config.rewardedAdUnitId}")
        if(config.attributionConfigUpdate)
            data.append(", attrCfgUpdate: true")
        // Only non-negative segment values count as an override, the same test used for the
        // override_segment event below.
        if(config.overrideAnalyticSegment >= 0)
            data.append(", ovrAnSeg: ${config.overrideAnalyticSegment}")
        if(config.disableAutoBanner)
            data.append(", dsbAutoBnr: true")
        if(config.disableAutoBannerTimeouts)
            data.append(", dsbAutoBnrTimeouts: true")
        if(config.customNotificationRequest)
            data.append(", ctmNotReq: true")
        if(config.useCustomGdprConsentPopup)
            data.append(", useCtmGdprCstPopup: true")
        // reports the SDK build number together with the startup configuration
        AdsAnalytics.track(
            "app_start",
            param1 = 2023110200,
            connectionType = connectionType,
            extra = data.toString(),
            extra2 = environmentParams.orEmpty(),
        )
        languageHolder.load()
        // Queued events are flushed before sending starts.
        AdsAnalytics.flush()
        AdsAnalytics.startSending()
        // Hosts that set customNotificationRequest ask later through requestCustomNotification
        // instead.
        if(!config.customNotificationRequest)
            NotificationHelper.requestPermission()
        // Gdpr and Done are posted back to back, so listeners see both; from here isInitialized is
        // true and the banner calls take effect.
        setInitState(SayKitInitState.Gdpr)
        setInitState(SayKitInitState.Done)
        appScope.launch(dispatchers().main()) {
            DoneStartupWork()
        }
        // These steps run one after another on the main dispatcher, after Done has been posted.
        ServiceLocator.liveUpdateManager.init()
        DeviceMemoryInfo.collect()
        AttributionManager.pollAdjustId()
        StartupTasks.run()
        consentStore.refresh()
        DeviceMemoryInfo.report()
        UserStateService.onSessionStarted()
        if(config.overrideAnalyticSegment >= 0) {
            AdsAnalytics.track("override_segment", param1 = config.overrideAnalyticSegment)
        }
        if(getRuntimeConfig().runtime.debug == 1) {
            AdsAnalytics.track("debug")
        }
        if(config.useCustomGdprConsentPopup) {
            AdsAnalytics.track("gdpr_custom_consent")
        }
        // The power manager starts only when the disabled flag is exactly 0.
        if(getRuntimeConfig().runtime.device_power_manager_disabled == 0) {
            DevicePowerManager.start()
        }
        // Launched and not awaited, so it is left out of the measured init time.
        appScope.launch(dispatchers().background()) {
            sayCatalogueInitCoroutine()
        }
        // Covers everything this sequence awaited since initialize, but not the jobs it launched.
        val totalInitTime = Timestamps.now() - startTime
        AdsAnalytics.trackInitTime(totalInitTime)
    }
    private val consentStore get() = ServiceLocator.consentStore
}
