/*
 * SayKit is a static entry point for Java and engine callers. Each method is exposed with
 * @JvmStatic, turns nullable arguments into non-null defaults (empty strings, an empty Bundle, or
 * JSON text for maps) and forwards to core singletons such as SayKitCore, AdsManager,
 * AdsAnalytics, Storage and ServiceLocator. attachActivity hands the application to ServiceLocator
 * and binds the current activity. Several getters check SayKitCore.isInitialized() and return -1,
 * false or an empty string until the core is ready. Nested objects group callback registration,
 * debug hooks, catalogue calls, runtime device info and version numbers.
 */
package pellevan.saykit

import android.app.Activity
import android.os.Bundle
import androidx.activity.result.ActivityResultRegistryOwner
import androidx.lifecycle.LifecycleOwner
import com.google.gson.reflect.TypeToken
import java.util.Locale
import kotlinx.coroutines.launch
import pellevan.saykit.core.ActivityBinder
import pellevan.saykit.core.AdsAnalytics
import pellevan.saykit.core.AdsLogger
import pellevan.saykit.core.AdsManager
import pellevan.saykit.core.AnalyticsLogger
import pellevan.saykit.core.DeviceMemoryInfo
import pellevan.saykit.core.DevicePowerManager
import pellevan.saykit.core.GdprConsentManager
import pellevan.saykit.core.InAppManager
import pellevan.saykit.core.JsonSerializer
import pellevan.saykit.core.NotificationHelper
import pellevan.saykit.core.SayKitCore
import pellevan.saykit.core.ServiceLocator
import pellevan.saykit.core.Storage
import pellevan.saykit.core.UserStateService
import pellevan.shared.util.initSharedModule
import pellevan.shared.util.orEmpty

object SayKit {
    /**
     * In Kotlin, naming the object is enough to run its initializer; no member of ServiceLocator
     * is read here.
     */
    init {
        // Make sure the service locator is initialized together with SayKit.
        ServiceLocator
    }

    /**
     * The generic bounds require one object that is an Activity, an ActivityResultRegistryOwner
     * and a LifecycleOwner at once, so a plain Activity is rejected at compile time.
     * ServiceLocator receives the application before the activity is bound and before the shared
     * module is initialized with it.
     */
    @JvmStatic
    fun <T> attachActivity(activity: T) where T: Activity, T: ActivityResultRegistryOwner, T: LifecycleOwner {
        ServiceLocator.init(activity.application)
        ActivityBinder.setCurrentActivity(activity)
        initSharedModule(activity)
    }

    /**
     * A null json becomes an empty string before verification, and the outcome arrives only
     * through the callback.
     */
    @JvmStatic
    fun checkInAppProduct(json: String?, callback: SayKitInAppProductCallback) {
        InAppManager.verifyProduct(json.orEmpty, callback)
    }

    /**
     * The premium flag is stored before the banner call. manually = false marks this show as
     * coming from the premium switch, not from the public showBanner, which passes true.
     */
    @JvmStatic
    fun disablePremium() {
        Storage.setPremium(premium = false)
        SayKitCore.showBanner(manually = false)
        AdsAnalytics.trackEvent("premium_disabled")
    }

    /**
     * Mirrors disablePremium: the flag is stored, the banner is hidden with manually = false, and
     * the change is tracked as an event.
     */
    @JvmStatic
    fun enablePremium() {
        Storage.setPremium(premium = true)
        SayKitCore.hideBanner(manually = false)
        AdsAnalytics.trackEvent("premium_enabled")
    }

    /**
     * -1 is the sentinel for "not initialized" and is logged, so callers must treat negative
     * values as unavailable.
     */
    @JvmStatic
    fun getBackgroundBannerSize(): Int {
        return if (!SayKitCore.isInitialized()) {
            ServiceLocator.logger.log("[SKManager][backgroundBannerSize] SayKit is not initialized")
            -1
        } else {
            DeviceMemoryInfo.backgroundBannerSize()
        }
    }

    @JvmStatic
    fun getFreeMemory(): Int {
        return DeviceMemoryInfo.freeMemory()
    }

    /**
     * Before initialization this returns false whatever consent is stored.
     */
    @JvmStatic
    fun getGdprStatus(): Boolean {
        return if (!SayKitCore.isInitialized()) false else Storage.getConsentWasGranted()
    }

    @JvmStatic
    fun getNotificationToken(): String {
        return NotificationHelper.token()
    }

    @JvmStatic
    fun getPrivacyPolicyLink(): String {
        return DeviceMemoryInfo.privacyPolicyLink()
    }

    /**
     * Both timestamp getters return -1 before initialization and otherwise read the runtime
     * section of the current runtime config.
     */
    @JvmStatic
    fun getRequestConfigTimestamp(): Int {
        return if (!SayKitCore.isInitialized()) -1 else SayKitCore.getRuntimeConfig().runtime.timestamp
    }

    @JvmStatic
    fun getSubscriptionExpirationTimestamp(): Int {
        return if (!SayKitCore.isInitialized()) -1 else SayKitCore.getRuntimeConfig().runtime.vip_expire_at
    }

    @JvmStatic
    fun getTotalMemory(): Int {
        return DeviceMemoryInfo.totalMemory()
    }

    @JvmStatic
    fun grantGdprConsent() {
        GdprConsentManager.showConsentIfNeeded()
    }

    @JvmStatic
    fun isFacebookSdkInitialized(): Boolean {
        return AnalyticsLogger.isFacebookInitialized()
    }

    /**
     * place is passed through as nullable here, while isRewardedPlacementAvailable turns a null
     * place into an empty string.
     */
    @JvmStatic
    fun isInterstitialAvailable(place: String?, countdown: Int): Boolean {
        return AdsManager.canShowInterstitial(place, countdown)
    }

    @JvmStatic
    fun isPremium(): Boolean {
        return Storage.isPremium()
    }

    @JvmStatic
    fun isRewardedAvailable(place: String?): Boolean {
        return AdsManager.canShowRewarded(place)
    }

    @JvmStatic
    fun isRewardedPlacementAvailable(place: String?): Boolean {
        return AdsManager.isPlaceActive(place.orEmpty)
    }

    @JvmStatic
    fun logCrashlytics(message: String?) {
        AnalyticsLogger.logCrashlytics(message.orEmpty)
    }

    /**
     * A null throwable is dropped without logging anything.
     */
    @JvmStatic
    fun logCrashlyticsException(throwable: Throwable?) {
        if (throwable != null) {
            AnalyticsLogger.logCrashlyticsException(throwable)
        }
    }

    /**
     * A missing Bundle is replaced by an empty one, so the logger always gets non-null params. The
     * Firebase variant below follows the same rule.
     */
    @JvmStatic
    fun logFacebookEvent(name: String?, valueToSum: Float, params: Bundle?) {
        AnalyticsLogger.logFacebookEvent(name.orEmpty, valueToSum, params ?: Bundle())
    }

    @JvmStatic
    fun logFirebaseEvent(name: String?, valueToSum: Float, params: Bundle?) {
        AnalyticsLogger.logFirebaseEvent(name.orEmpty, valueToSum, params ?: Bundle())
    }

    @JvmStatic
    fun openSupportPage(extra: String?): String {
        return DeviceMemoryInfo.openSupport(extra.orEmpty)
    }

    @JvmStatic
    fun revokeGdprConsent() {
        GdprConsentManager.revokeConsent()
    }

    @JvmStatic
    fun setCrashlyticsParam(key: String?, value: String?) {
        AnalyticsLogger.setCrashlyticsParam(key.orEmpty, value.orEmpty)
    }

    @JvmStatic
    fun setFirebaseUserProperty(key: String?, value: String?) {
        AnalyticsLogger.setFirebaseUserProperty(key.orEmpty, value.orEmpty)
    }

    /**
     * The core call takes countdown before place, the reverse of this method's parameter order.
     * The return value comes from AdsManager.showInterstitial, and closing is reported through the
     * callback.
     */
    @JvmStatic
    fun showInterstitial(place: String?, countdown: Int, callback: SayKitInterstitialClosedCallback): Boolean {
        return AdsManager.showInterstitial(countdown, place, callback)
    }

    @JvmStatic
    fun showInterstitialWithPopup(place: String?, countdown: Int, callback: SayKitInterstitialClosedCallback): Boolean {
        return AdsManager.showInterstitial(countdown, place, callback)
    }

    @JvmStatic
    fun showRewarded(place: String?, callback: SayKitRewardedClosedCallback): Boolean {
        return AdsManager.showRewarded(place, callback)
    }

    @JvmStatic
    fun trackApplicationLoaded() {
        AdsAnalytics.trackApplicationLoaded()
    }

    @JvmStatic
    fun trackAvailableMemory() {
        ServiceLocator.memoryTracker.track()
    }

    @JvmStatic
    fun trackChunkCompleted(params: String?) {
        AdsAnalytics.trackChunkCompleted(params.orEmpty)
    }

    @JvmStatic
    fun trackChunkFailed(params: String?) {
        AdsAnalytics.trackChunkFailed(params.orEmpty)
    }

    @JvmStatic
    fun trackChunkStarted(name: String?, number: Int, params: String?) {
        AdsAnalytics.trackChunkStarted(name.orEmpty, number, params.orEmpty)
    }

    /**
     * The event extra joins screen and element with a colon when a screen is given. For example,
     * screen "shop" and element "buy" give "shop:buy". A null or empty screen gives just "buy",
     * and a null element gives "shop:".
     */
    @JvmStatic
    fun trackClick(screen: String?, element: String?) {
        val elementValue = element.orEmpty
        val screenValue = screen.orEmpty
        AdsAnalytics.trackEvent("click", extra = if (screenValue.isNotEmpty()) "$screenValue:$elementValue" else elementValue)
    }

    /**
     * Every string argument is normalized to non-null, and the four integers pass through
     * unchanged.
     */
    @JvmStatic
    fun trackEvent(name: String?, param1: Int, param2: Int, param3: Int, param4: Int, extra1: String?, extra2: String?, tag: String?) {
        AdsAnalytics.trackEvent(name.orEmpty, param1, param2, param3, param4, extra1.orEmpty, extra2.orEmpty, tag.orEmpty)
    }

    /**
     * total is treated as the balance before this income, so the stored hard balance becomes total
     * + amount. For example, total 100 and amount 20 store 120, while the event's param2 still
     * carries 100.
     */
    @JvmStatic
    fun trackHardIncome(amount: Int, total: Int, place: String?, extra: String?) {
        val extraValue = extra.orEmpty
        val placeValue = place.orEmpty
        AdsAnalytics.setHardCurrencyBalance(total + amount)
        AdsAnalytics.trackEvent("hard_income", param1 = amount, param2 = total, extra = placeValue, extra2 = extraValue)
    }

    /**
     * The stored balance is total - amount. For example, total 100 and amount 30 store 70, and the
     * event still reports 100 in param2.
     */
    @JvmStatic
    fun trackHardOutcome(amount: Int, total: Int, place: String?, extra: String?) {
        val extraValue = extra.orEmpty
        val placeValue = place.orEmpty
        AdsAnalytics.setHardCurrencyBalance(total - amount)
        AdsAnalytics.trackEvent("hard_outcome", param1 = amount, param2 = total, extra = placeValue, extra2 = extraValue)
    }

    @JvmStatic
    fun trackInAppOffer(place: String?, extra: String?) {
        AdsAnalytics.trackInAppOffer(place.orEmpty, extra.orEmpty)
    }

    @JvmStatic
    fun trackInterstitialOffer(place: String?, extra: String?) {
        AdsAnalytics.trackInterstitialOffer(place.orEmpty, extra.orEmpty)
    }

    /**
     * The event puts the owned count in param1 and the source type's numeric code in param2. The
     * item name goes in extra and the params string in extra2.
     */
    @JvmStatic
    fun trackItem(name: String?, ownedItems: Int, itemSourceType: SayKitItemSourceType, params: String?) {
        val nameValue = name.orEmpty
        val paramsValue = params.orEmpty
        AdsAnalytics.trackEvent("item", param1 = ownedItems, param2 = itemSourceType.code, extra = nameValue, extra2 = paramsValue)
    }

    @JvmStatic
    fun trackItemLoss(name: String?, ownedItems: Int, itemSourceType: SayKitItemSourceType, params: String?) {
        val nameValue = name.orEmpty
        val paramsValue = params.orEmpty
        AdsAnalytics.trackEvent("item_loss", param1 = ownedItems, param2 = itemSourceType.code, extra = nameValue, extra2 = paramsValue)
    }

    /**
     * The core call takes tag before the two extras, so the arguments are reordered here. The
     * other level methods below do the same.
     */
    @JvmStatic
    fun trackLevelCompleted(level: Int, score: Int, number: Int, extra1: String?, extra2: String?, tag: String?) {
        AdsAnalytics.trackLevelCompleted(level, score, number, tag.orEmpty, extra1.orEmpty, extra2.orEmpty)
    }

    @JvmStatic
    fun trackLevelExtraCompleted(score: Int, number: Int, extra1: String?, extra2: String?, tag: String?) {
        AdsAnalytics.trackLevelExtraCompleted(score, number, tag.orEmpty, extra1.orEmpty, extra2.orEmpty)
    }

    @JvmStatic
    fun trackLevelExtraFailed(score: Int, number: Int, extra1: String?, extra2: String?, tag: String?) {
        AdsAnalytics.trackLevelExtraFailed(score, number, tag.orEmpty, extra1.orEmpty, extra2.orEmpty)
    }

    @JvmStatic
    fun trackLevelExtraStarted(number: Int, extra1: String?, extra2: String?, tag: String?) {
        AdsAnalytics.trackLevelExtraStarted(number, tag.orEmpty, extra1.orEmpty, extra2.orEmpty)
    }

    @JvmStatic
    fun trackLevelFailed(level: Int, score: Int, number: Int, extra1: String?, extra2: String?, tag: String?) {
        AdsAnalytics.trackLevelFailed(level, score, number, tag.orEmpty, extra1.orEmpty, extra2.orEmpty)
    }

    /**
     * The core stage methods take number before score, so the two are swapped relative to this
     * method's parameters. The failed variant below does the same.
     */
    @JvmStatic
    fun trackLevelStageCompleted(score: Int, number: Int, extra1: String?, extra2: String?, tag: String?) {
        AdsAnalytics.trackLevelStageCompleted(number, score, tag.orEmpty, extra1.orEmpty, extra2.orEmpty)
    }

    @JvmStatic
    fun trackLevelStageFailed(score: Int, number: Int, extra1: String?, extra2: String?, tag: String?) {
        AdsAnalytics.trackLevelStageFailed(number, score, tag.orEmpty, extra1.orEmpty, extra2.orEmpty)
    }

    @JvmStatic
    fun trackLevelStageStarted(number: Int, extra1: String?, extra2: String?, tag: String?) {
        AdsAnalytics.trackLevelStageStarted(number, tag.orEmpty, extra1.orEmpty, extra2.orEmpty)
    }

    @JvmStatic
    fun trackLevelStarted(level: Int, score: Int, number: Int, extra1: String?, extra2: String?, tag: String?) {
        AdsAnalytics.trackLevelStarted(level, score, number, tag.orEmpty, extra1.orEmpty, extra2.orEmpty)
    }

    @JvmStatic
    fun trackRewardedOffer(place: String?, extra: String?) {
        AdsAnalytics.trackRewardedOffer(place.orEmpty, extra.orEmpty)
    }

    @JvmStatic
    fun trackScreen(screen: String?) {
        // The screen name travels as the event extra. A null screen sends an empty extra.
        AdsAnalytics.trackEvent("screen", extra = screen.orEmpty)
    }

    /**
     * The soft balance follows the same arithmetic as the hard one. For example, total 50 and
     * amount 5 store 55.
     */
    @JvmStatic
    fun trackSoftIncome(amount: Int, total: Int, place: String?, extra: String?) {
        val extraValue = extra.orEmpty
        val placeValue = place.orEmpty
        AdsAnalytics.setSoftCurrencyBalance(total + amount)
        AdsAnalytics.trackEvent("soft_income", param1 = amount, param2 = total, extra = placeValue, extra2 = extraValue)
    }

    /**
     * The stored soft balance is total - amount. For example, total 50 and amount 5 store 45.
     */
    @JvmStatic
    fun trackSoftOutcome(amount: Int, total: Int, place: String?, extra: String?) {
        val extraValue = extra.orEmpty
        val placeValue = place.orEmpty
        AdsAnalytics.setSoftCurrencyBalance(total - amount)
        AdsAnalytics.trackEvent("soft_outcome", param1 = amount, param2 = total, extra = placeValue, extra2 = extraValue)
    }

    /**
     * Tutorial completion goes to UserStateService, not straight to AdsAnalytics like the other
     * track calls.
     */
    @JvmStatic
    fun trackTutorialCompleted() {
        UserStateService.onTutorialCompleted()
    }

    @JvmStatic
    fun trackTutorialStep(name: String?, step: String?) {
        AdsAnalytics.trackTutorialStep(name.orEmpty, step.orEmpty)
    }

    /**
     * The anonymous TypeToken subclass keeps the full generic type Map<String, Any?> so Gson can
     * serialize the map. A null map sends "", the same as a null string in the String overload.
     */
    @JvmStatic
    fun trackChunkCompleted(params: Map<String, Any?>?) {
        AdsAnalytics.trackChunkCompleted(if (params != null)
            JsonSerializer.toJson(params, object : TypeToken<Map<String, Any?>>() {}.type) else "")
    }

    @JvmStatic
    fun trackChunkFailed(params: Map<String, Any?>?) {
        AdsAnalytics.trackChunkFailed(if (params != null)
            JsonSerializer.toJson(params, object : TypeToken<Map<String, Any?>>() {}.type) else "")
    }

    /**
     * The name is normalized, and the params map is serialized to JSON the same way as in the
     * other map overloads.
     */
    @JvmStatic
    fun trackChunkStarted(name: String?, number: Int, params: Map<String, Any?>?) {
        val nameValue = name.orEmpty
        AdsAnalytics.trackChunkStarted(nameValue, number, if (params != null)
            JsonSerializer.toJson(params, object : TypeToken<Map<String, Any?>>() {}.type) else "")
    }

    /**
     * The Map overloads of trackItem and trackItemLoss build the same events as the String
     * overloads. The serialized map takes the place of the params string in extra2.
     */
    @JvmStatic
    fun trackItem(name: String?, ownedItems: Int, itemSourceType: SayKitItemSourceType, params: Map<String, Any?>?) {
        val nameValue = name.orEmpty
        val paramsJson = if (params != null)
            JsonSerializer.toJson(params, object : TypeToken<Map<String, Any?>>() {}.type) else ""
        AdsAnalytics.trackEvent("item", param1 = ownedItems, param2 = itemSourceType.code, extra = nameValue, extra2 = paramsJson)
    }

    @JvmStatic
    fun trackItemLoss(name: String?, ownedItems: Int, itemSourceType: SayKitItemSourceType, params: Map<String, Any?>?) {
        val nameValue = name.orEmpty
        val paramsJson = if (params != null)
            JsonSerializer.toJson(params, object : TypeToken<Map<String, Any?>>() {}.type) else ""
        AdsAnalytics.trackEvent("item_loss", param1 = ownedItems, param2 = itemSourceType.code, extra = nameValue, extra2 = paramsJson)
    }

    @JvmStatic
    fun getCurrentLanguage(): SayKitLanguage {
        return SayKitCore.getLanguage()
    }

    @JvmStatic
    fun getGameSettingsJson(): String {
        return SayKitCore.getGameSettingsJson()
    }

    @JvmStatic
    fun getInitState(): SayKitInitState {
        return SayKitCore.getInitState()
    }

    /**
     * Unlike most methods here, the key and all five values are forwarded as nullable, without
     * normalization.
     */
    @JvmStatic
    fun getLocalization(key: String?, val1: String?, val2: String?, val3: String?, val4: String?, val5: String?): SayKitLocalization {
        return SayKitCore.getLocalization(key, val1, val2, val3, val4, val5)
    }

    @JvmStatic
    fun getRateAppStatus(): Boolean {
        return SayKitCore.getRateAppStatus()
    }

    @JvmStatic
    fun getRemoteConfigPath(): String {
        return SayKitCore.getRemoteConfigPath()
    }

    @JvmStatic
    fun hasLocalization(key: String?): Boolean {
        return SayKitCore.hasLocalization(key)
    }

    /**
     * manually = true marks this as a request from the host app, not from the premium switches,
     * which pass false.
     */
    @JvmStatic
    fun hideBanner() {
        SayKitCore.hideBanner(manually = true)
    }

    /**
     * environmentParams is forwarded as nullable.
     */
    @JvmStatic
    fun initIfNeeded(config: SayKitConfig, environmentParams: String?) {
        SayKitCore.initialize(config, environmentParams)
    }

    @JvmStatic
    fun isGdprApplicable(): Boolean {
        return SayKitCore.isGdprApplicable()
    }

    /**
     * A null place is checked as an empty string.
     */
    @JvmStatic
    fun isInterstitialWithCustomPopup(place: String?): Boolean {
        return SayKitCore.isCustomPopupForPlace(place.orEmpty)
    }

    @JvmStatic
    fun openGooglePlaySubscriptionCenter(productId: String?) {
        // A null product id is passed to the core as an empty string.
        SayKitCore.openSubscriptions(productId.orEmpty)
    }

    @JvmStatic
    fun overrideLanguage(language: SayKitLanguage) {
        SayKitCore.setLanguage(language)
    }

    @JvmStatic
    fun requestConfigMigration(sourceVersion: String?) {
        SayKitCore.requestConfigMigration(sourceVersion)
    }

    @JvmStatic
    fun requestNotificationToken() {
        SayKitCore.requestCustomNotification()
    }

    @JvmStatic
    fun requestRemoteConfigUpdate(): Boolean {
        return SayKitCore.requestRemoteConfigUpdate()
    }

    @JvmStatic
    fun showBanner() {
        SayKitCore.showBanner(manually = true)
    }

    @JvmStatic
    fun showCustomRateAppPopup(rate: Int): Boolean {
        return SayKitCore.showCustomRateAppPopup(rate)
    }

    @JvmStatic
    fun showRateAppPopup(): Boolean {
        return SayKitCore.showRateAppPopup()
    }

    object Callbacks {
        @JvmStatic
        fun setAdShownCallback(callback: SayKitAdShownCallback) {
            // The field is overwritten, so only the callback registered last receives ad-shown
            // events.
            AdsManager.adShownCallback = callback
        }

        @JvmStatic
        fun setNotificationTokenReceivedCallback(callback: SayKitNotificationTokenReceivedCallback) {
            NotificationHelper.setTokenReceivedCallback(callback)
        }

        @JvmStatic
        fun setInitStateChangedCallback(callback: SayKitInitStateChangedCallback) {
            SayKitCore.setInitStateCallback(callback)
        }

        /**
         * needsCallInInit is forwarded to the core along with the callback without being
         * interpreted here.
         */
        @JvmStatic
        fun setRemoteConfigUpdatedCallback(needsCallInInit: Boolean, callback: SayKitRemoteConfigUpdatedCallback) {
            SayKitCore.setRemoteConfigCallback(needsCallInInit, callback)
        }
    }

    /**
     * Groups debug-only hooks that forward to the analytics level override, the logger switch,
     * language application and the device thermal state.
     */
    object Debug {
        @JvmStatic
        fun overrideTrackLevel(level: Int) {
            AdsAnalytics.overrideTrackLevel(level)
        }

        @JvmStatic
        fun setLogsEnabled(enabled: Boolean) {
            AdsLogger.setEnabled(enabled)
        }

        @JvmStatic
        fun showMediationDebugger() {
            // Intentionally does nothing.
        }

        /**
         * Uses SayKitCore.applyLanguage, a different core entry from the setLanguage call behind
         * overrideLanguage.
         */
        @JvmStatic
        fun changeLanguage(language: SayKitLanguage) {
            SayKitCore.applyLanguage(language)
        }

        @JvmStatic
        fun getThermalState(): String {
            return DevicePowerManager.thermalState()
        }
    }

    /**
     * The catalogue calls launch a coroutine in the core scope on the main dispatcher. They return
     * at once, and the core work runs later on the main thread, whatever thread the caller is on.
     */
    object NonPublic {
        object SayCatalogue {
            /**
             * Results are reported only through the callback, after the launched coroutine runs.
             */
            @JvmStatic
            fun show(placement: String?, params: String?, callback: SayKitSayCatalogShownCallback) {
                SayKitCore.getCoroutineScope().launch(SayKitCore.getDispatchers().main()) {
                    SayKitCore.showSayCatalogue(placement, params, callback)
                }
            }

            @JvmStatic
            fun trackOffer(source: String?) {
                SayKitCore.getCoroutineScope().launch(SayKitCore.getDispatchers().main()) {
                    SayKitCore.trackSayCatalogueOffer(source)
                }
            }
        }
    }

    object RuntimeInfo {
        @JvmStatic
        fun getAdvertisingId(): String {
            return SayKitCore.getAdsManager().advertisingId()
        }

        @JvmStatic
        fun getAppVersion(): String {
            return SayKitCore.getAppInfo().version.name
        }

        @JvmStatic
        fun getDeviceId(): String {
            // If the device id manager holds no value, an empty string is returned.
            return ServiceLocator.deviceIdManager.value.orEmpty()
        }

        @JvmStatic
        fun getDeviceModel(): String {
            return ServiceLocator.deviceInfo.deviceName()
        }

        @JvmStatic
        fun getDeviceOs(): String {
            return ServiceLocator.deviceInfo.deviceOs()
        }

        /**
         * The result is based on the default locale's language code. If SayKitLanguage.create
         * returns null for that code, the English code is returned instead.
         */
        @JvmStatic
        fun getLanguage(): String {
            SayKitCore.getLanguageProvider()
            val deviceLocale = Locale.getDefault().language
            val deviceLanguage = SayKitLanguage.create(deviceLocale)
            return (deviceLanguage ?: SayKitLanguage.English).code
        }
    }

    object Version {
        object Sdk {
            /**
             * The SDK code and name are fixed literals returned after ServiceLocator.eventStorage
             * is read.
             */
            @JvmStatic
            fun getCode(): Int {
                ServiceLocator.eventStorage
                return 2023110200
            }

            @JvmStatic
            fun getName(): String {
                ServiceLocator.eventStorage
                return "23.11.2.0"
            }
        }

        object App {
            @JvmStatic
            fun getCode(): Int {
                // The app version code and original name come from ServiceLocator.appInfo, so no
                // initialization check is made.
                return ServiceLocator.appInfo.version.code
            }

            object Name {
                @JvmStatic
                fun getFull() = if (SayKitCore.isInitialized()) DeviceMemoryInfo.fullName() else ""

                @JvmStatic
                fun getOriginal(): String {
                    return ServiceLocator.appInfo.version.name
                }
            }
        }
    }
}
