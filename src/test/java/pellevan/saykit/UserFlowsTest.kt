/*
 * Robolectric tests walk through user-facing flows: the older consent popup shown when consent is
 * revoked, asking again for consent, the newer popup, purchase verification against the server,
 * the rate-app popup, the notification token and the app-update popup. setUp runs before each
 * test: it points the SDK at the local server, registers a runtime config with consent and update
 * flags plus the localized strings the popups show, waits for remote config to initialize, and
 * makes a fresh resumed UserFlowsActivity current. Suspending SDK calls run on Dispatchers.Default
 * while eventually idles the main looper, so UI work posted there can run. Dialogs are driven
 * through ShadowDialog's latest dialog, and opened links are read from the instrumentation of the
 * application the SDK holds.
 */
package pellevan.saykit

import android.Manifest
import android.app.Activity
import android.app.Application
import android.app.Instrumentation
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.google.firebase.messaging.FirebaseMessaging
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.util.ReflectionHelpers
import pellevan.saykit.core.ActivityBinder
import pellevan.saykit.core.GdprConsentManager
import pellevan.saykit.core.NotificationHelper
import pellevan.saykit.core.RemoteConfigManager
import pellevan.saykit.core.SayKitCore
import pellevan.saykit.core.ServiceLocator
import pellevan.saykit.core.Storage
import pellevan.stubs.ConfigRoutes
import pellevan.stubs.IapRoutes
import pellevan.stubs.PromoServer

/** An activity with a lifecycle that is resumed as soon as it is observed. */
class UserFlowsActivity : Activity(), LifecycleOwner {
    /**
     * This is the same fixed RESUMED lifecycle as StartupTest's activity. Each added observer gets
     * ON_CREATE and ON_RESUME at once, and it must be a LifecycleEventObserver or the cast throws.
     */
    override val lifecycle: Lifecycle = object : Lifecycle() {
        override val currentState = State.RESUMED
        override fun removeObserver(observer: LifecycleObserver) {}
        override fun addObserver(observer: LifecycleObserver) {
            for (event in listOf(Event.ON_CREATE, Event.ON_RESUME)) {
                (observer as LifecycleEventObserver).onStateChanged(this@UserFlowsActivity, event)
            }
        }
    }
}

/** Consent popups and revoking, purchase verification, rate app, the push token and the update popup. */
@RunWith(RobolectricTestRunner::class)
class UserFlowsTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() = runBlocking {
        System.setProperty("pellevan.server", server.url)
        ServiceLocator.init(app)
        // With new_consent_ui_disabled set, revoking shows the older popup, as the first test
        // checks. game_messages supply the popup title, the privacy link and the update button
        // text that the tests compare against.
        ConfigRoutes.configs[""] = """{"runtime": {"status": 1, "gdpr_applicable": 1, "new_consent_ui_disabled": 1,
            "show_app_update_popup": "1"}, "game_messages": [{"key": "gdpr_privacy_url", "english": "https://example.com/privacy"},
            {"key": "gdpr_popup_title", "english": "Privacy"}, {"key": "sk_app_update_btn", "english": "Update"}]}"""
        // Waiting here means no test starts before this config has been applied.
        RemoteConfigManager.awaitInitialized()
        ActivityBinder.setCurrentActivity(Robolectric.buildActivity(UserFlowsActivity::class.java).setup().get())
    }

    /**
     * Polls up to 100 times, 50 ms apart (about 5 s). It idles the main looper before each check
     * so posted UI work runs, and the final assertTrue fails the test if the condition never held.
     */
    private fun eventually(check: () -> Boolean) {
        repeat(100) {
            shadowOf(Looper.getMainLooper()).idle()
            if (check()) return
            Thread.sleep(50)
        }
        assertTrue(check())
    }

    /**
     * The double-bang throws if there is no latest dialog or the view is missing from it.
     */
    private fun dialogView(id: Int) = ShadowDialog.getLatestDialog().findViewById<View>(id)!!

    /** The SDK keeps the first test's application, so its links start through that one's instrumentation. */
    private fun opened(method: String): Intent? {
        // Reflection reaches the ActivityThread behind the SDK's stored application, and from it
        // the Instrumentation whose shadow records started activities.
        val thread = ReflectionHelpers.getField<Any>((ServiceLocator.context as Application).baseContext, "mMainThread")
        val shadow = shadowOf(ReflectionHelpers.callInstanceMethod<Instrumentation>(thread, "getInstrumentation"))
        // The method is either getNextStartedActivity, which removes the recorded intent, or
        // peekNextStartedActivity, which leaves it in place.
        return ReflectionHelpers.callInstanceMethod(shadow, method)
    }

    /**
     * Returns the data URI of the next started intent, or null if nothing was started.
     */
    private fun openedUrl() = opened("getNextStartedActivity")?.dataString

    @Test
    fun revokingShowsTheOldPopupWhoseOkNeedsTheToggle() {
        Storage.setConsentWasGranted(true)
        SayKit.revokeGdprConsent()
        eventually { ShadowDialog.getLatestDialog()?.isShowing == true }
        // Revoking clears the stored grant before the popup appears.
        assertFalse(Storage.getConsentWasGranted())
        assertEquals("Privacy", (dialogView(R.id.sk_consent_title) as TextView).text.toString())
        val ok = dialogView(R.id.sk_consent_button_ok)
        // OK stays disabled until the accept toggle has been selected.
        assertFalse(ok.isEnabled)
        dialogView(R.id.sk_consent_privacy).performClick()
        // The privacy link opens the URL taken from the gdpr_privacy_url message.
        assertEquals("https://example.com/privacy", openedUrl())
        dialogView(R.id.sk_consent_button_accept).performClick()
        assertTrue(ok.isEnabled && dialogView(R.id.sk_consent_icon_accept).isSelected)
        ok.performClick()
        // Accepting stores the grant again and dismisses the dialog.
        eventually { Storage.getConsentWasGranted() }
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun grantedConsentIsAskedAgainOnlyForANewerGdprDate() {
        Storage.setConsentWasGranted(true)
        // The call runs as async so that its completion can be polled while eventually idles the
        // main looper. With consent granted and gdpr_applicable at 1, it finishes without any
        // dialog.
        val first = CoroutineScope(Dispatchers.Default).async { GdprConsentManager.checkAndShowGdpr() }
        eventually { first.isCompleted }
        assertEquals(null, ShadowDialog.getLatestDialog())
        // Writing a larger gdpr_applicable into the live runtime config by reflection makes the
        // same check show the popup again.
        ReflectionHelpers.setField(SayKitCore.getRuntimeConfig().runtime, "gdpr_applicable", 1700000000)
        CoroutineScope(Dispatchers.Default).launch { GdprConsentManager.checkAndShowGdpr() }
        eventually { ShadowDialog.getLatestDialog()?.isShowing == true }
    }

    @Test
    fun newPopupAnswersOnItsButton() {
        // show suspends until the button is clicked and returns the answer, true for this button.
        val shown = CoroutineScope(Dispatchers.Default).async { ServiceLocator.consentDialog.show("Title", "<b>Text</b>", "OK") }
        eventually { ShadowDialog.getLatestDialog()?.isShowing == true }
        // The description is rendered as HTML, so the b tag disappears and only its text remains.
        assertEquals("Text", (dialogView(R.id.sk_consent_description) as TextView).text.toString())
        dialogView(R.id.sk_consent_button).performClick()
        eventually { shown.isCompleted }
        // The deferred has already completed, so runBlocking only reads its value.
        assertTrue(runBlocking { shown.await() })
    }

    @Test
    fun purchaseIsUnpaidUntilTheServerSaysSo() {
        val answers = mutableListOf<String?>()
        val token = """{"currency": "USD", "price": 0.99, "transaction_id": "t1"}"""
        // Before the route answers with success, the callback receives an empty string, meaning
        // the purchase is unpaid.
        SayKit.checkInAppProduct(token) { answers += it }
        eventually { answers.size == 1 }
        IapRoutes.answer = """{"success": true, "adjust_iap_token": "a1"}"""
        // Once the server reports success, the callback receives the server's JSON body unchanged.
        SayKit.checkInAppProduct(token) { answers += it }
        eventually { answers.size == 2 }
        // Resets the route answer shared with other tests, only after both answers have arrived.
        IapRoutes.answer = """{"success": false}"""
        assertEquals(listOf("", """{"success": true, "adjust_iap_token": "a1"}"""), answers)
        // The verify request is a POST whose query starts with idfa and which ends with the token
        // JSON unchanged.
        assertTrue(IapRoutes.requests.last().startsWith("POST /iap/verify/?idfa="))
        assertTrue(IapRoutes.requests.last().endsWith(token))
    }

    @Test
    fun rateAppPopupShowsOnce() {
        assertFalse(SayKit.getRateAppStatus())
        // Only the first popup is shown: later calls to both the plain and the custom popup return
        // false, and the status stays true from then on.
        assertTrue(SayKit.showRateAppPopup())
        assertFalse(SayKit.showRateAppPopup())
        assertFalse(SayKit.showCustomRateAppPopup(2))
        assertTrue(SayKit.getRateAppStatus())
        // No Play Store here: the review request fails and the failure path logs it.
        eventually { ShadowLog.getLogsForTag("SayKit").any { it.msg.startsWith("[RateAppManager] Error") } }
    }

    @Test
    fun tokenReachesTheCallback() {
        // POST_NOTIFICATIONS is granted up front, so requestPermission has no prompt to wait on.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        val tokens = mutableListOf<String?>()
        SayKit.Callbacks.setNotificationTokenReceivedCallback { tokens += it }
        NotificationHelper.requestPermission()
        eventually { tokens.isNotEmpty() }
        // The callback receives the token exactly once, and getNotificationToken returns the same
        // value afterwards.
        assertEquals(listOf(FirebaseMessaging.TOKEN), tokens)
        assertEquals(FirebaseMessaging.TOKEN, SayKit.getNotificationToken())
    }

    @Test
    fun updatePopupOpensTheStore() {
        // showUpdatePopup suspends while the popup is up, so it runs in its own job that the test
        // cancels at the end.
        val job = CoroutineScope(Dispatchers.Default).launch { ServiceLocator.appUpdateManager.showUpdatePopup() }
        // Waits until the button shows the sk_app_update_btn text from the config.
        eventually { ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.sk_app_update_button)?.text == "Update" }
        dialogView(R.id.sk_app_update_button).performClick()
        // A peek leaves the intent in place, so openedUrl can still consume it.
        eventually { opened("peekNextStartedActivity") != null }
        // The store link is the Play details page for this app's package.
        assertEquals("https://play.google.com/store/apps/details?id=" + app.packageName, openedUrl())
        // Cancelling the suspended call dismisses the popup.
        job.cancel()
        eventually { !ShadowDialog.getLatestDialog().isShowing }
    }

    companion object {
        /**
         * The server is shared by every test in the class, and setUp reads its URL before each
         * test.
         */
        private val server = PromoServer()
    }
}
