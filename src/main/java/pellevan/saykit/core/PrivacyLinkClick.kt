/*
 * When invoked, tracks a privacy-link click in analytics and then opens the stored URL through the
 * browser opener.
 */
package pellevan.saykit.core

internal class PrivacyLinkClick(val url: String) : () -> Unit {
    override fun invoke() {
        val analytics = GdprConsentManager.getAnalytics()
        analytics.trackEvent("gdpr_privacy_click")

        ServiceLocator.browserOpener.open(url)
    }
}
