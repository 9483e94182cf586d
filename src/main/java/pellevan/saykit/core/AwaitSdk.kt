package pellevan.saykit.core

import android.content.Context
import com.applovin.sdk.AppLovinSdk
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * The wait of setAdUnitIds: gets the SDK instance and suspends until it has initialized.
 */
internal suspend fun awaitSdk(context: Context): AppLovinSdk = suspendCancellableCoroutine { cont ->
    val sdk = AppLovinSdk.getInstance(context)
    // Resumes when initialization finishes; if the caller was cancelled first, that late resume is
    // ignored.
    sdk.initializeSdk { cont.resume(sdk) }
}
