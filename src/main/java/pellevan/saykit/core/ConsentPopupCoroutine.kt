/*
 * Suspending task that, once run, asks the GDPR consent manager to show its consent popup.
 */
package pellevan.saykit.core

import kotlinx.coroutines.CoroutineScope

internal class ConsentPopupCoroutine() : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        GdprConsentManager.showConsentPopup()
    }
}
