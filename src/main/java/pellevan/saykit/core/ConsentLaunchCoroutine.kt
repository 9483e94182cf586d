/*
 * Shows a consent dialog through the launcher's presenter from a suspending function, returning
 * the Boolean that UnityConsentResumeCallback resumes with, or false at once when no activity is
 * current.
 */
package pellevan.saykit.core

import kotlin.coroutines.suspendCoroutine

internal suspend fun launchConsent(
    launcher: UnityConsentLauncher,
    title: String,
    message: String,
    positiveText: String,
    negativeText: String,
    policyUrl: String,
    onResult: () -> Unit,
): Boolean {
    val activity = ActivityBinder.getCurrentActivity()
    // Returning here, before suspendCoroutine, means a missing activity never leaves the caller
    // suspended with nothing to resume it.
    if (activity == null) {
        launcher.logger().warning("[UnityConsentLauncher] Activity is null")
        launcher.eventTracker().trackEvent("sk_warning", extra = "[UnityConsentLauncher] Activity is null")
        return false
    }
    // The coroutine stays suspended until UnityConsentResumeCallback resumes the continuation it holds.
    return suspendCoroutine { continuation ->
        val picker = launcher.consentPresenter()
        picker.showUnityConsent(activity, title, message, positiveText, negativeText, policyUrl, UnityConsentResumeCallback(continuation), onResult)
    }
}
