/*
 * Connects SayKit to a caller that can only pass primitives and strings, through static JVM entry
 * points on a singleton. Inbound calls are forwarded to SayKit. On the way in, int codes become
 * SayKit enum values and JSON strings are parsed where needed. On the way out, results return as
 * primitives, plain strings or JSON text built with Gson. Outbound SDK events reach SayKit
 * callbacks that the init block and four stored callback fields register. These callbacks route
 * through private notify methods to the one listener held in callback. The SDK callbacks are
 * registered when the object is first initialized, so setCallback can come later without losing
 * that wiring.
 */
package pellevan.bridge.unity

import com.google.gson.JsonObject

import java.util.Locale

import pellevan.saykit.SayKit
import pellevan.saykit.SayKitInAppProductCallback
import pellevan.saykit.SayKitInitState
import pellevan.saykit.SayKitInterstitialClosedCallback
import pellevan.saykit.SayKitItemSourceType
import pellevan.saykit.SayKitLanguage
import pellevan.saykit.SayKitLocalization
import pellevan.saykit.SayKitRewardedClosedCallback
import pellevan.saykit.SayKitSayCatalogShownCallback

/**
 * Kotlin initializes this object the first time any member is used, and that is when the init
 * block registers the global SayKit callbacks.
 */
object SayKitBridge {
    /**
     * The single listener for every outbound event, null until setCallback runs. Each notify
     * method uses a safe call on it, so events that arrive while it is null are dropped, not
     * queued.
     */
    private var callback: SayKitBridgeCallback? = null

    /**
     * One instance is reused for every checkInAppProduct call, and its result string is handed
     * unchanged to onInAppProductChecked.
     */
    private val inAppProductCallback =
        SayKitInAppProductCallback {
            notifyInAppProductChecked(result = it)
        }

    /**
     * Both showInterstitial and showInterstitialWithPopup pass this same instance, so
     * onInterstitialClosed cannot tell which kind of show was closed.
     */
    private val interstitialClosedCallback =
        SayKitInterstitialClosedCallback {
            notifyInterstitialClosed()
        }

    /**
     * Forwards the SDK's isRewarded flag so the listener can tell a completed rewarded view from
     * one closed early.
     */
    private val rewardedClosedCallback =
        SayKitRewardedClosedCallback { isRewarded ->
            notifyRewardedClosed(isRewarded)
        }

    /**
     * Passed to the catalogue show call, and forwards the offer string it receives.
     */
    private val sayCatalogueShownCallback =
        SayKitSayCatalogShownCallback {
            notifySayCatalogueShown(offer = it)
        }

    /**
     * These handlers are installed once, at object initialization. They look up callback only when
     * an event fires, so a listener set or replaced afterwards still receives every later event.
     */
    init {
        SayKit.Callbacks.setAdShownCallback { impressionId, adUnitId, adType, networkName ->
            notifyAdShown(impressionId, adUnitId, adType, networkName)
        }

        SayKit.Callbacks.setInitStateChangedCallback { state ->
            notifyInitStateChanged(state)
        }

        SayKit.Callbacks.setNotificationTokenReceivedCallback { token ->
            notifyNotificationTokenReceived(token)
        }

        // The handler reports no data of its own; notifyRemoteConfigUpdated reads the config path
        // from SayKit at the moment the event fires.
        SayKit.Callbacks.setRemoteConfigUpdatedCallback(true) {
            notifyRemoteConfigUpdated()
        }
    }

    private fun notifyAdShown(
        impressionId: String?,
        adUnitId: String?,
        adType: String?,
        networkName: String?
    ) {
        // The four ad values are passed through as nullable strings with no checks or defaults.
        callback
            ?.onAdShown(impressionId, adUnitId, adType, networkName)
    }

    private fun notifyInAppProductChecked(result: String?) {
        callback
            ?.onInAppProductChecked(result)
    }

    /**
     * Returns JSON text of the form {"isDefault": bool, "text": string}. The when has no else
     * branch, so a new SayKitLocalization subtype needs a branch here before it compiles.
     */
    @JvmStatic
    fun getLocalizedTuple(key: String?, val1: String?, val2: String?, val3: String?, val4: String?, val5: String?): String? {
        return when (val localization = SayKit.getLocalization(key, val1, val2, val3, val4, val5)) {
            is SayKitLocalization.Default -> {
                val obj = JsonObject()
                obj.addProperty("isDefault", true)
                // If text is null, Gson stores JsonNull, so the output reads "text":null and not
                // an empty string.
                obj.addProperty("text", localization.text)
                obj.toString()
            }
            is SayKitLocalization.Translated -> {
                val obj = JsonObject()
                obj.addProperty("isDefault", false)
                obj.addProperty("text", localization.text)
                obj.toString()
            }
            is SayKitLocalization.NotFound -> {
                val obj = JsonObject()
                obj.addProperty("isDefault", false)
                obj.addProperty("text", localization.key)
                obj.toString()
            }
        }
    }

    /**
     * Gathers six runtime values into one JSON object, so the caller needs one call instead of
     * six. The same values are also exposed one by one by the getRuntimeInfo* methods below.
     */
    @JvmStatic
    fun getRuntimeInfo(): String? {
        val advertisingId = SayKit.RuntimeInfo.getAdvertisingId()
        val appVersion = SayKit.RuntimeInfo.getAppVersion()
        val deviceId = SayKit.RuntimeInfo.getDeviceId()
        val deviceModel = SayKit.RuntimeInfo.getDeviceModel()
        val deviceOs = SayKit.RuntimeInfo.getDeviceOs()
        val language = SayKit.RuntimeInfo.getLanguage()
        val obj = JsonObject()
        obj.addProperty("deviceModel", deviceModel)
        obj.addProperty("deviceOs", deviceOs)
        // The key names differ from the getters: the advertising id is stored under "idfa" and the
        // device id under "idfv". Any null value is written as JSON null.
        obj.addProperty("idfa", advertisingId)
        obj.addProperty("idfv", deviceId)
        obj.addProperty("language", language)
        obj.addProperty("version", appVersion)
        return obj.toString()
    }

    /**
     * The Throwable is built here, so its stack trace holds this bridge's JVM frames and not the
     * frames where the caller's error happened.
     */
    @JvmStatic
    fun logCrashlyticsException(message: String?) {
        SayKit.logCrashlyticsException(Throwable(message))
    }

    /**
     * The trace must be replaced before the Throwable is logged. Otherwise the report would show
     * only bridge frames instead of the caller's frames, which arrive as JSON.
     */
    @JvmStatic
    fun logCrashlyticsException(message: String?, stackTraceJson: String?) {
        val throwable = Throwable(message)
        throwable.stackTrace = BridgeJsonUtils.parseStackTrace(stackTraceJson)
        SayKit.logCrashlyticsException(throwable)
    }

    /**
     * The listener gets the state as two primitives, its number and its progress, and never the
     * SayKitInitState object itself.
     */
    private fun notifyInitStateChanged(state: SayKitInitState) {
        callback
            ?.onInitStateChanged(
                state.number,
                state.progress
            )
    }

    private fun notifyInterstitialClosed() {
        callback
            ?.onInterstitialClosed()
    }

    private fun notifyNotificationTokenReceived(token: String?) {
        callback
            ?.onNotificationTokenReceived(token)
    }

    /**
     * The path is read when the notification fires, so it reflects the config that was just
     * updated.
     */
    private fun notifyRemoteConfigUpdated() {
        callback
            ?.onRemoteConfigUpdated(SayKit.getRemoteConfigPath())
    }

    private fun notifyRewardedClosed(isRewarded: Boolean) {
        callback
            ?.onRewardedClosed(isRewarded)
    }

    private fun notifySayCatalogueShown(offer: String?) {
        callback
            ?.onSayCatalogueShown(offer)
    }

    /**
     * An unrecognized code makes create return null, and the method then returns without doing
     * anything or reporting an error. This path goes through SayKit.Debug, unlike
     * overrideSystemLanguage.
     */
    @JvmStatic
    fun changeLanguage(language: Int) {
        val sayKitLanguage = SayKitLanguage.create(language) ?: return
        SayKit.Debug.changeLanguage(sayKitLanguage)
    }

    /**
     * This returns nothing. The outcome arrives later through inAppProductCallback as
     * onInAppProductChecked.
     */
    @JvmStatic
    fun checkInAppProduct(json: String?) {
        SayKit.checkInAppProduct(
            json,
            inAppProductCallback
        )
    }

    @JvmStatic
    fun disableLogs() {
        SayKit.Debug.setLogsEnabled(false)
    }

    @JvmStatic
    fun disablePremium() {
        SayKit.disablePremium()
    }

    @JvmStatic
    fun enablePremium() {
        SayKit.enablePremium()
    }

    @JvmStatic
    fun getAppVersionCode(): Int {
        return SayKit.Version.App.getCode()
    }

    @JvmStatic
    fun getAppVersionFullName(): String? {
        return SayKit.Version.App.Name.getFull()
    }

    @JvmStatic
    fun getAppVersionOriginalName(): String? {
        return SayKit.Version.App.Name.getOriginal()
    }

    @JvmStatic
    fun getBackgroundBannerSize(): Int {
        return SayKit.getBackgroundBannerSize()
    }

    /**
     * Returns the current language's unityCode, not the language object.
     */
    @JvmStatic
    fun getCurrentLanguage(): Int {
        return SayKit.getCurrentLanguage().unityCode
    }

    @JvmStatic
    fun getFreeMemory(): Int {
        return SayKit.getFreeMemory()
    }

    @JvmStatic
    fun getGdprStatus(): Boolean {
        return SayKit.getGdprStatus()
    }

    /**
     * This and getInitStateProgress each call getInitState separately. If the state changes
     * between two calls, the number and progress the caller reads can come from different states.
     */
    @JvmStatic
    fun getInitStateNumber(): Int {
        return SayKit.getInitState().number
    }

    @JvmStatic
    fun getInitStateProgress(): Float {
        return SayKit.getInitState().progress
    }

    /**
     * Uses the same lookup as getLocalizedTuple but returns only the text. For a missing key the
     * key itself comes back, so a non-null result does not mean a translation exists.
     */
    @JvmStatic
    fun getLocalizedString(key: String?, val1: String?, val2: String?, val3: String?, val4: String?, val5: String?): String? {
        return when (val localization = SayKit.getLocalization(key, val1, val2, val3, val4, val5)) {
            is SayKitLocalization.Default -> localization.text
            is SayKitLocalization.Translated -> localization.text
            is SayKitLocalization.NotFound -> localization.key
        }
    }

    @JvmStatic
    fun getNotificationToken(): String? {
        return SayKit.getNotificationToken()
    }

    @JvmStatic
    fun getPrivacyPolicyLink(): String? {
        return SayKit.getPrivacyPolicyLink()
    }

    @JvmStatic
    fun getRateAppStatus(): Boolean {
        return SayKit.getRateAppStatus()
    }

    @JvmStatic
    fun getRequestConfigTimestamp(): Int {
        return SayKit.getRequestConfigTimestamp()
    }

    @JvmStatic
    fun getRuntimeInfoAdvertisingId(): String? {
        return SayKit.RuntimeInfo.getAdvertisingId()
    }

    @JvmStatic
    fun getRuntimeInfoAppVersion(): String? {
        return SayKit.RuntimeInfo.getAppVersion()
    }

    @JvmStatic
    fun getRuntimeInfoDeviceId(): String? {
        return SayKit.RuntimeInfo.getDeviceId()
    }

    @JvmStatic
    fun getRuntimeInfoDeviceModel(): String? {
        return SayKit.RuntimeInfo.getDeviceModel()
    }

    @JvmStatic
    fun getRuntimeInfoDeviceOs(): String? {
        return SayKit.RuntimeInfo.getDeviceOs()
    }

    @JvmStatic
    fun getRuntimeInfoLanguage(): String? {
        return SayKit.RuntimeInfo.getLanguage()
    }

    @JvmStatic
    fun getSdkVersionCode(): Int {
        return SayKit.Version.Sdk.getCode()
    }

    @JvmStatic
    fun getSdkVersionName(): String? {
        return SayKit.Version.Sdk.getName()
    }

    @JvmStatic
    fun getSubscriptionExpirationTimestamp(): Int {
        return SayKit.getSubscriptionExpirationTimestamp()
    }

    /**
     * Reads the JVM default Locale's language code directly, not SayKit's selected language.
     */
    @JvmStatic
    fun getSystemLanguage(): String? {
        return Locale.getDefault().language
    }

    @JvmStatic
    fun getThermalState(): String? {
        return SayKit.Debug.getThermalState()
    }

    @JvmStatic
    fun getTotalMemory(): Int {
        return SayKit.getTotalMemory()
    }

    @JvmStatic
    fun grantGdprConsent() {
        SayKit.grantGdprConsent()
    }

    @JvmStatic
    fun hasLocalizedMessage(key: String?): Boolean {
        return SayKit.hasLocalization(key)
    }

    @JvmStatic
    fun hideBanner() {
        SayKit.hideBanner()
    }

    /**
     * SayKit is initialized, and configJson parsed, only while the state is None. If a call
     * arrives after initialization has started or finished, its config is ignored without parsing.
     */
    @JvmStatic
    fun initIfNeeded(configJson: String?, environmentParams: String?) {
        if (SayKit.getInitState() == SayKitInitState.None) {
            SayKit.initIfNeeded(
                BridgeJsonUtils.configParser.parse(configJson),
                environmentParams
            )
        }
    }

    @JvmStatic
    fun isFacebookSdkInitialized(): Boolean {
        return SayKit.isFacebookSdkInitialized()
    }

    @JvmStatic
    fun isGdprApplicable(): Boolean {
        return SayKit.isGdprApplicable()
    }

    /**
     * True only in the Done state; any state in progress counts as not initialized.
     */
    @JvmStatic
    fun isInitialized(): Boolean {
        return SayKit.getInitState() == SayKitInitState.Done
    }

    @JvmStatic
    fun isInterstitialAvailable(place: String?, countdown: Int): Boolean {
        return SayKit.isInterstitialAvailable(place, countdown)
    }

    @JvmStatic
    fun isInterstitialWithCustomPopup(place: String?): Boolean {
        return SayKit.isInterstitialWithCustomPopup(place)
    }

    @JvmStatic
    fun isPremium(): Boolean {
        return SayKit.isPremium()
    }

    @JvmStatic
    fun isRewardedAvailable(place: String?): Boolean {
        return SayKit.isRewardedAvailable(place)
    }

    @JvmStatic
    fun isRewardedPlacementAvailable(place: String?): Boolean {
        return SayKit.isRewardedPlacementAvailable(place)
    }

    @JvmStatic
    fun logCrashlytics(message: String?) {
        SayKit.logCrashlytics(
            message
        )
    }

    /**
     * A null paramsJson is passed on as null without parsing. Any other value is first parsed by
     * BridgeJsonUtils.parseParams.
     */
    @JvmStatic
    fun logFacebookEvent(name: String?, valueToSum: Float, paramsJson: String?) {
        SayKit.logFacebookEvent(
            name,
            valueToSum,
            paramsJson?.let { BridgeJsonUtils.parseParams(it) }
        )
    }

    /**
     * Handles params the same way as logFacebookEvent: null stays null, and other values are
     * parsed before logging.
     */
    @JvmStatic
    fun logFirebaseEvent(name: String?, valueToSum: Float, paramsJson: String?) {
        SayKit.logFirebaseEvent(
            name,
            valueToSum,
            paramsJson?.let { BridgeJsonUtils.parseParams(it) }
        )
    }

    @JvmStatic
    fun openGooglePlaySubscriptionCenter(productId: String?) {
        SayKit.openGooglePlaySubscriptionCenter(productId)
    }

    @JvmStatic
    fun openSupportPage(extra: String?): String? {
        return SayKit.openSupportPage(extra)
    }

    /**
     * Like changeLanguage, an unrecognized code is dropped quietly, but this path uses
     * SayKit.overrideLanguage and not the Debug call.
     */
    @JvmStatic
    fun overrideSystemLanguage(language: Int) {
        val sayKitLanguage = SayKitLanguage.create(language) ?: return
        SayKit.overrideLanguage(sayKitLanguage)
    }

    @JvmStatic
    fun overrideTrackLevel(level: Int) {
        SayKit.Debug.overrideTrackLevel(level)
    }

    @JvmStatic
    fun requestConfigMigration(sourceVersion: String?) {
        SayKit.requestConfigMigration(sourceVersion)
    }

    @JvmStatic
    fun requestNotificationToken() {
        SayKit.requestNotificationToken()
    }

    @JvmStatic
    fun requestRemoteConfigUpdate(): Boolean {
        return SayKit.requestRemoteConfigUpdate()
    }

    @JvmStatic
    fun revokeGdprConsent() {
        SayKit.revokeGdprConsent()
    }

    /**
     * Holds only one listener, so each call replaces the one before. Passing null stops all event
     * forwarding.
     */
    @JvmStatic
    fun setCallback(callback: SayKitBridgeCallback?) {
        this.callback = callback
    }

    @JvmStatic
    fun setCrashlyticsParam(key: String?, value: String?) {
        SayKit.setCrashlyticsParam(
            key,
            value
        )
    }

    @JvmStatic
    fun setFirebaseUserProperty(key: String?, value: String?) {
        SayKit.setFirebaseUserProperty(
            key,
            value
        )
    }

    @JvmStatic
    fun showBanner() {
        SayKit.showBanner()
    }

    @JvmStatic
    fun showCustomRateAppPopup(rate: Int): Boolean {
        return SayKit.showCustomRateAppPopup(rate)
    }

    /**
     * The Boolean is whatever SayKit returns for the show request. The close is reported later
     * through onInterstitialClosed.
     */
    @JvmStatic
    fun showInterstitial(place: String?, countdown: Int): Boolean {
        return SayKit.showInterstitial(
            place,
            countdown,
            interstitialClosedCallback
        )
    }

    /**
     * Shares interstitialClosedCallback with showInterstitial, so both report their close through
     * the same onInterstitialClosed event.
     */
    @JvmStatic
    fun showInterstitialWithPopup(place: String?, countdown: Int): Boolean {
        return SayKit.showInterstitialWithPopup(
            place,
            countdown,
            interstitialClosedCallback
        )
    }

    @JvmStatic
    fun showMediationDebugger() {
        SayKit.Debug.showMediationDebugger()
    }

    @JvmStatic
    fun showRateAppPopup(): Boolean {
        return SayKit.showRateAppPopup()
    }

    /**
     * The outcome arrives later through onRewardedClosed, with the isRewarded flag the SDK
     * supplies.
     */
    @JvmStatic
    fun showRewarded(place: String?): Boolean {
        return SayKit.showRewarded(
            place,
            rewardedClosedCallback
        )
    }

    /**
     * params is passed as a raw string, and the shown offer comes back through
     * onSayCatalogueShown.
     */
    @JvmStatic
    fun showSayCatalogue(placement: String?, params: String?) {
        SayKit.NonPublic.SayCatalogue.show(
            placement,
            params,
            sayCatalogueShownCallback
        )
    }

    @JvmStatic
    fun trackApplicationLoaded() {
        SayKit.trackApplicationLoaded()
    }

    @JvmStatic
    fun trackAvailableMemory() {
        SayKit.trackAvailableMemory()
    }

    /**
     * The chunk methods pass paramsJson through as raw text, unlike the Facebook and Firebase
     * event methods, which parse it first.
     */
    @JvmStatic
    fun trackChunkCompleted(paramsJson: String?) {
        SayKit.trackChunkCompleted(
            paramsJson
        )
    }

    @JvmStatic
    fun trackChunkFailed(paramsJson: String?) {
        SayKit.trackChunkFailed(
            paramsJson
        )
    }

    @JvmStatic
    fun trackChunkStarted(
        name: String?,
        number: Int,
        paramsJson: String?
    ) {
        SayKit.trackChunkStarted(
            name,
            number,
            paramsJson
        )
    }

    @JvmStatic
    fun trackClick(screen: String?, element: String?) {
        SayKit.trackClick(
            screen,
            element
        )
    }

    /**
     * All eight arguments are forwarded in the same order, with no checks and no defaults filled
     * in.
     */
    @JvmStatic
    fun trackEvent(
        name: String?,
        param1: Int,
        param2: Int,
        param3: Int,
        param4: Int,
        extra1: String?,
        extra2: String?,
        tag: String?
    ) {
        SayKit.trackEvent(
            name,
            param1,
            param2,
            param3,
            param4,
            extra1,
            extra2,
            tag
        )
    }

    /**
     * The four hard-currency methods take amount, total, place and extra, and pass them to SayKit
     * in that order.
     */
    @JvmStatic
    fun trackHardIncome(amount: Int, total: Int, place: String?, extra: String?) {
        SayKit.trackHardIncome(amount, total, place, extra)
    }

    @JvmStatic
    fun trackHardOutcome(amount: Int, total: Int, place: String?, extra: String?) {
        SayKit.trackHardOutcome(
            amount,
            total,
            place,
            extra
        )
    }

    @JvmStatic
    fun trackInAppOffer(place: String?, extra: String?) {
        SayKit.trackInAppOffer(
            place,
            extra
        )
    }

    @JvmStatic
    fun trackInterstitialOffer(place: String?, extra: String?) {
        SayKit.trackInterstitialOffer(
            place,
            extra
        )
    }

    /**
     * The int source code becomes a SayKitItemSourceType through create. Unlike the language
     * methods, no null check is made here, so whatever create returns is passed on.
     */
    @JvmStatic
    fun trackItem(name: String?, ownedItems: Int, sourceType: Int, paramsJson: String?) {
        SayKit.trackItem(
            name,
            ownedItems,
            SayKitItemSourceType.create(sourceType),
            paramsJson
        )
    }

    @JvmStatic
    fun trackItemLoss(name: String?, ownedItems: Int, sourceType: Int, paramsJson: String?) {
        SayKit.trackItemLoss(
            name,
            ownedItems,
            SayKitItemSourceType.create(sourceType),
            paramsJson
        )
    }

    /**
     * The level methods forward their numbers and tags unchanged. The Extra and Stage variants
     * take no level argument, while the main level methods also take a level.
     */
    @JvmStatic
    fun trackLevelCompleted(
        level: Int,
        score: Int,
        number: Int,
        extra1: String?,
        extra2: String?,
        tag: String?
    ) {
        SayKit.trackLevelCompleted(
            level,
            score,
            number,
            extra1,
            extra2,
            tag
        )
    }

    @JvmStatic
    fun trackLevelExtraCompleted(
        score: Int,
        number: Int,
        extra1: String?,
        extra2: String?,
        tag: String?
    ) {
        SayKit.trackLevelExtraCompleted(
            score,
            number,
            extra1,
            extra2,
            tag
        )
    }

    @JvmStatic
    fun trackLevelExtraFailed(
        score: Int,
        number: Int,
        extra1: String?,
        extra2: String?,
        tag: String?
    ) {
        SayKit.trackLevelExtraFailed(
            score,
            number,
            extra1,
            extra2,
            tag
        )
    }

    /**
     * This is a start event, so it takes no score, unlike the Extra completed and failed calls.
     */
    @JvmStatic
    fun trackLevelExtraStarted(
        number: Int,
        extra1: String?,
        extra2: String?,
        tag: String?
    ) {
        SayKit.trackLevelExtraStarted(
            number,
            extra1,
            extra2,
            tag
        )
    }

    @JvmStatic
    fun trackLevelFailed(
        level: Int,
        score: Int,
        number: Int,
        extra1: String?,
        extra2: String?,
        tag: String?
    ) {
        SayKit.trackLevelFailed(
            level,
            score,
            number,
            extra1,
            extra2,
            tag
        )
    }

    @JvmStatic
    fun trackLevelStageCompleted(
        score: Int,
        number: Int,
        extra1: String?,
        extra2: String?,
        tag: String?
    ) {
        SayKit.trackLevelStageCompleted(
            score,
            number,
            extra1,
            extra2,
            tag
        )
    }

    @JvmStatic
    fun trackLevelStageFailed(
        score: Int,
        number: Int,
        extra1: String?,
        extra2: String?,
        tag: String?
    ) {
        SayKit.trackLevelStageFailed(
            score,
            number,
            extra1,
            extra2,
            tag
        )
    }

    @JvmStatic
    fun trackLevelStageStarted(
        number: Int,
        extra1: String?,
        extra2: String?,
        tag: String?
    ) {
        SayKit.trackLevelStageStarted(
            number,
            extra1,
            extra2,
            tag
        )
    }

    @JvmStatic
    fun trackLevelStarted(
        level: Int,
        score: Int,
        number: Int,
        extra1: String?,
        extra2: String?,
        tag: String?
    ) {
        SayKit.trackLevelStarted(
            level,
            score,
            number,
            extra1,
            extra2,
            tag
        )
    }

    @JvmStatic
    fun trackRewardedOffer(place: String?, extra: String?) {
        SayKit.trackRewardedOffer(
            place,
            extra
        )
    }

    /**
     * Goes through SayKit.NonPublic like showSayCatalogue, and passes source on unchanged.
     */
    @JvmStatic
    fun trackSayCatalogueOffer(source: String?) {
        SayKit.NonPublic.SayCatalogue.trackOffer(
            source
        )
    }

    @JvmStatic
    fun trackScreen(screen: String?) {
        SayKit.trackScreen(
            screen
        );
    }

    /**
     * The soft-currency methods mirror the hard-currency ones, with the same argument order and no
     * conversion.
     */
    @JvmStatic
    fun trackSoftIncome(amount: Int, total: Int, place: String?, extra: String?) {
        SayKit.trackSoftIncome(amount, total, place, extra)
    }

    @JvmStatic
    fun trackSoftOutcome(amount: Int, total: Int, place: String?, extra: String?) {
        SayKit.trackSoftOutcome(
            amount,
            total,
            place,
            extra
        )
    }

    @JvmStatic
    fun trackTutorialCompleted() {
        SayKit.trackTutorialCompleted()
    }

    /**
     * name and step are forwarded unchanged as strings.
     */
    @JvmStatic
    fun trackTutorialStep(name: String?, step: String?) {
        SayKit.trackTutorialStep(
            name,
            step,
        )
    }
}
