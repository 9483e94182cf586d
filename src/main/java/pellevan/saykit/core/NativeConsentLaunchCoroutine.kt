/*
 * Shows the old consent dialog and suspends until it calls back. With no current activity it logs
 * and tracks an "sk_warning" and returns false without suspending.
 */
package pellevan.saykit.core

import kotlin.coroutines.suspendCoroutine

internal suspend inline fun NativeConsentLauncher.launchNativeConsent(
    environment: String,
    onLogs: String,
    onConsent: String,
): Boolean {
    val activity = ActivityBinder.getCurrentActivity() ?: run {
        logger.warning(message = "[NativeConsentLauncher] Activity is null")
        analytics.trackEvent(
            name = "sk_warning",
            extra = "[NativeConsentLauncher] Activity is null",
        )
        return false
    }

    // The only resume shown is ConsentResumeCallback, which resumes with true, so this path
    // completes only when the dialog invokes it.
    return suspendCoroutine { continuation ->
        consentDialog.showOldConsent(
            activity,
            environment,
            onLogs,
            onConsent,
            ConsentResumeCallback(continuation = continuation),
        )
    }
}
