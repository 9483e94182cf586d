package pellevan.saykit.core

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.Window
import android.view.WindowManager
import kotlinx.coroutines.withContext

/** The consent dialogs: the new one (sk_consent_old) and the old one with its accept toggle (sk_consent_unity). */
internal interface ConsentView {
    fun showOldConsent(activity: Activity, title: String, description: String, okButtonTitle: String, onOkClick: () -> Unit)

    fun showUnityConsent(
        activity: Activity, title: String, description: String, acceptButtonTitle: String, okButtonTitle: String,
        privacyTermsButtonTitle: String, onOkClick: () -> Unit, onPrivacyTermsClick: () -> Unit,
    )
}

/** Shows the new consent popup on the main thread; true once its button is pressed. */
internal class NativeConsentLauncher(val consentDialog: ConsentView) {
    val logger: Logger get() = AdsLogger
    val analytics: Analytics get() = AdsAnalytics

    /**
     * Switches to the main thread for the dialog; the caller stays suspended until the user
     * answers.
     */
    suspend fun show(title: String, text: String, button: String): Boolean =
        withContext(ServiceLocator.dispatchers.main()) { launchNativeConsent(title, text, button) }
}

/** Shows the old consent popup on the main thread; true once it is accepted and confirmed. */
internal class UnityConsentLauncher(private val presenter: ConsentView) {
    fun logger(): Logger = AdsLogger
    fun eventTracker(): Analytics = AdsAnalytics
    fun consentPresenter(): ConsentView = presenter

    /**
     * Runs launchConsent on the main thread, passing this launcher for the logger, the tracker and
     * the presenter.
     */
    suspend fun show(title: String, text: String, accept: String, ok: String, privacy: String, onPrivacyClick: () -> Unit) =
        withContext(ServiceLocator.dispatchers.main()) { launchConsent(this@UnityConsentLauncher, title, text, accept, ok, privacy, onPrivacyClick) }
}

/** The consent the user gave, as stored. */
internal interface ConsentProvider {
    /**
     * The default reads the stored flag, so implementations inherit it unless they override it.
     */
    fun isGranted(): Boolean = Storage.getConsentWasGranted()

    companion object {
        // Always returns the single ConsentProviderImpl object, whatever dependencies is passed.
        fun create(dependencies: Any): ConsentProvider = ConsentProviderImpl.create()
    }
}

internal object ConsentProviderImpl : ConsentProvider {
    fun create(): ConsentProvider = this
}

/** Opens links (privacy policy, store, support, subscriptions) in the browser. */
internal class BrowserOpener(private val context: Context) {
    fun open(url: String) {
        try {
            // NEW_TASK is required because the context may not be an Activity.
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        } catch (e: Exception) {
            // Any failure, such as no app able to open the link, is logged and not rethrown.
            AdsLogger.error("[BrowserOpener] $url", e)
        }
    }
}

internal typealias PrivacyPolicies = BrowserOpener

internal object PrivacyPoliciesFactory {
    fun create(context: Context) = BrowserOpener(context)
}

/** Lays the SDK's popups over the whole screen, dimming the game behind them. */
internal object WindowSetup {
    fun configure(window: Window) {
        // The popup fills the screen, and a dim amount of 0.6 darkens the game behind it to 60%.
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        window.setDimAmount(0.6f)
    }
}

internal fun Window.applyWindowFlags() = WindowSetup.configure(this)
