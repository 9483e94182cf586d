/*
 * Decides when to ask for GDPR consent, shows one of two dialogs and records the outcome. Consent
 * lives in Storage. A value under SAYKIT_GDPR_TIMESTAMP in PrefsCache is set on acceptance, and
 * checkAndShowGdpr compares it with the runtime config's gdpr_applicable to decide whether to ask
 * again. Each grant or revoke is tracked in analytics and followed by refreshing or resuming ads.
 */
package pellevan.saykit.core

import kotlinx.coroutines.launch

object GdprConsentManager {
    init {
        // Make sure the service locator is initialized first
        ServiceLocator
    }

    fun showConsentIfNeeded() {
        // When consent is already granted, ads are only refreshed; otherwise consent is granted
        // without any dialog, tracked, and then ads refresh.
        if (Storage.getConsentWasGranted()) {
            AdsManager.refreshAds()
        } else {
            val analytics = getAnalytics()
            analytics.trackEvent("gdpr_grant_consent")

            Storage.setConsentWasGranted(true)
            AdsManager.refreshAds()
        }
    }

    fun revokeConsent() {
        // With a custom popup, revoking just clears consent here. Otherwise a coroutine on the
        // default dispatcher handles it, and only when runtime status is 1; any other status does
        // nothing.
        if (SayKitCore.getConfig().useCustomGdprConsentPopup) {
            val analytics = getAnalytics()
            analytics.trackEvent("gdpr_revoke_consent")

            Storage.setConsentWasGranted(false)
            AdsManager.resumeAds()
        } else if (SayKitCore.getRuntimeConfig().runtime.status == 1){
            ServiceLocator.coroutineScope.launch(ServiceLocator.dispatchers.default(), block = ConsentPopupCoroutine())
        }
    }

    fun getAnalytics(): Analytics {
        return ServiceLocator.analytics
    }

    suspend fun checkAndShowGdpr() {
        // Each early return below leaves consent and ads untouched: a custom popup, no network,
        // runtime status other than 1, or gdpr_applicable of zero or less.
        if (SayKitCore.getConfig().useCustomGdprConsentPopup) {
            return
        }

        val networkStatus = HttpFetcher.networkStatus()
        if (networkStatus == NetworkStatus.NotReachable) {
            return;
        }

        if (SayKitCore.getRuntimeConfig().runtime.status != 1) {
            return
        }
        val gdprApplicable = SayKitCore.getRuntimeConfig().runtime.gdpr_applicable
        if (gdprApplicable <= 0) {
            return
        }

        // A user without consent always reaches a dialog. One with consent is asked again only
        // when gdpr_applicable exceeds the stored value: stored 100 with gdpr_applicable 150 shows
        // the dialog, while 100 and 100 just refreshes ads.
        if (Storage.getConsentWasGranted()) {
            var oldGdprApplicable = PrefsCache.getInt("SAYKIT_GDPR_TIMESTAMP")
            val needToAsk: Boolean
            // A stored 0 means nothing was saved, as after showConsentIfNeeded granted consent
            // without a dialog. It is replaced by a fixed baseline, and the baseline is written
            // back so later checks use it too.
            if (oldGdprApplicable == 0 && Storage.getConsentWasGranted()) {
                PrefsCache.putInt("SAYKIT_GDPR_TIMESTAMP", 1584621000) // 19 Mar 2020
                oldGdprApplicable = 1584621000
                needToAsk = gdprApplicable > oldGdprApplicable
            } else {
                needToAsk = gdprApplicable > oldGdprApplicable
            }

            if (!needToAsk) {
                AdsManager.refreshAds()
                return
            }
        }

        // A value of exactly 1 picks the older dialog, which has a decline button and a privacy
        // link; any other value picks the new one.
        if (SayKitCore.getRuntimeConfig().runtime.new_consent_ui_disabled == 1) {
            showOldPopup(false)
        } else {
            showNewPopup(false)
        }
    }

    /**
     * Shows a dialog in revoke mode with no checks, so existing consent is cleared before the user
     * chooses.
     */
    suspend fun showConsentPopup() {
        if (SayKitCore.getRuntimeConfig().runtime.new_consent_ui_disabled == 1) {
            showOldPopup(true)
        } else {
            showNewPopup(true)
        }
    }

    private suspend fun showNewPopup(revoke: Boolean) {
        val title = Localization.getString(getLocalizationProvider(), "sk_consent_popup_title")
        val body = Localization.getString(getLocalizationProvider(), "sk_consent_popup_text")
        val agreeBtn = Localization.getString(getLocalizationProvider(), "sk_consent_popup_button")
        // Revoking also writes 0 as the timestamp, so a dismissed dialog leaves consent withdrawn.
        if (revoke) {
            val analytics = getAnalytics()
            analytics.trackEvent("gdpr_revoke_consent")

            Storage.setConsentWasGranted(false)
            AdsManager.resumeAds()
            PrefsCache.putInt("SAYKIT_GDPR_TIMESTAMP", 0)
        }

        val analytics = getAnalytics()
        analytics.trackEvent("gdpr_show_consent", param1 = 0, extra = "new")

        val consentDialog = ServiceLocator.consentDialog
        // Suspends until the dialog answers. Only true grants consent, and Timestamps.now() then
        // becomes the value that later gdpr_applicable values are compared against.
        val result = consentDialog.show(title, body, agreeBtn)

        if (result) {
            val analytics = getAnalytics()
            analytics.trackEvent("gdpr_grant_consent")

            Storage.setConsentWasGranted(true)
            AdsManager.refreshAds()
            PrefsCache.putInt("SAYKIT_GDPR_TIMESTAMP", Timestamps.now())
        }
    }

    private suspend fun showOldPopup(revoke: Boolean) {
        val title = Localization.getString(getLocalizationProvider(), "gdpr_popup_title")
        val body = Localization.getString(getLocalizationProvider(), "gdpr_popup_text_top")
        val agreeBtn = Localization.getString(getLocalizationProvider(), "gdpr_popup_button_accept")
        val declineBtn = Localization.getString(getLocalizationProvider(), "gdpr_popup_button_ok")
        val privacyText = Localization.getString(getLocalizationProvider(), "gdpr_popup_text_bottom")
        val privacyUrl = Localization.getString(getLocalizationProvider(), "gdpr_privacy_url")
        if (revoke) {
            val analytics = getAnalytics()
            analytics.trackEvent("gdpr_revoke_consent")

            Storage.setConsentWasGranted(false)
            AdsManager.resumeAds()
            PrefsCache.putInt("SAYKIT_GDPR_TIMESTAMP", 0)
        }

        val analytics = getAnalytics()
        // param1 and extra tell this dialog (1, "old") apart from the new one (0, "new") in
        // analytics.
        analytics.trackEvent("gdpr_show_consent", param1 = 1, extra = "old")

        val oldConsentDialog = ServiceLocator.oldConsentDialog
        val result = oldConsentDialog.show(title, body, agreeBtn, declineBtn, privacyText, PrivacyLinkClick(privacyUrl))

        if (result) {
            val analytics = getAnalytics()
            analytics.trackEvent("gdpr_grant_consent")

            Storage.setConsentWasGranted(true)
            AdsManager.refreshAds()
            PrefsCache.putInt("SAYKIT_GDPR_TIMESTAMP", Timestamps.now())
        }
    }

    private fun getLocalizationProvider(): LocalizationProvider {
        return ServiceLocator.localizationProvider
    }
}
