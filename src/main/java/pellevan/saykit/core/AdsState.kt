package pellevan.saykit.core

import android.content.Context
import com.applovin.sdk.AppLovinPrivacySettings
import kotlinx.coroutines.flow.MutableStateFlow

/** The ad state the app reports (resumed or not); shows the interstitial and passes consent to the SDK. */
class AdsState {
    private val resumed = MutableStateFlow(false)

    fun reportState(isResumed: Boolean) {
        resumed.value = isResumed
    }

    suspend fun tryShowInterstitial() {
        AdsController.getInterstitialAd().show()
    }

    fun refresh(context: Context) {
        // Reads the stored consent on each call; call again after consent changes so AppLovin sees
        // the new value.
        AppLovinPrivacySettings.setHasUserConsent(Storage.getConsentWasGranted(), context)
    }
}
