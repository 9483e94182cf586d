/*
 * Obtains the Firebase Cloud Messaging push token once the notification permission question is
 * settled. The token and the game's callback live in volatile fields so other threads see updates.
 * requestPermission posts its work to the main thread. There it either fetches the token at once
 * or registers a one-shot activity result launcher, whose answer decides between fetching the
 * token and reporting null.
 */
package pellevan.saykit.core

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.ActivityResultRegistryOwner
import androidx.activity.result.contract.ActivityResultContracts
import com.google.firebase.messaging.FirebaseMessaging
import pellevan.saykit.SayKitNotificationTokenReceivedCallback

/**
 * The push token: asks for the notification permission through the current activity, then fetches
 * the token; NotificationTokenHandler / NotificationTokenErrorHandler report it to the game.
 */
internal object NotificationHelper {
    @Volatile
    private var token: String? = null
    @Volatile
    private var callback: SayKitNotificationTokenReceivedCallback? = null
    /**
     * Lazy, so the Handler bound to the main looper is created only when first used.
     */
    private val main by lazy { Handler(Looper.getMainLooper()) }

    fun token(): String = token.orEmpty()
    fun getToken() = token()
    fun setToken(value: String?) {
        token = value
    }

    fun tokenCallback() = callback
    fun getTokenCallback() = callback
    fun setTokenReceivedCallback(value: SayKitNotificationTokenReceivedCallback?) {
        callback = value
    }

    fun logger(): Logger = AdsLogger
    fun eventTracker(): Analytics = AdsAnalytics
    fun mainThread(): Handler = main

    /** From Android 13 on, the token is fetched once the user has answered the permission request. */
    fun requestPermission() {
        main.post {
            val activity = ActivityBinder.getCurrentActivity()
            // Below API 33 there is no runtime notification permission, and without an activity
            // there is nothing to ask through, so in both cases the token is fetched directly,
            // just as when the permission is already granted.
            if (Build.VERSION.SDK_INT < 33 || activity == null ||
                activity.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED
            ) {
                requestToken()
                return@post
            }
            // Declared before registration so the result callback can unregister it. A launcher
            // registered by key without a lifecycle owner stays in the registry until it is
            // unregistered.
            var launcher: ActivityResultLauncher<String>? = null
            // Requires the current activity to be an ActivityResultRegistryOwner, such as a
            // ComponentActivity; any other activity makes this cast throw ClassCastException.
            launcher = (activity as ActivityResultRegistryOwner).activityResultRegistry
                .register("saykit_notifications", ActivityResultContracts.RequestPermission()) { granted ->
                    launcher?.unregister()
                    // A denial reports a null token to NotificationTokenHandler instead of
                    // fetching one.
                    if (granted) requestToken() else NotificationTokenHandler(null)
                }
            launcher.launch(Manifest.permission.POST_NOTIFICATIONS)
        }
    }

    private fun requestToken() {
        // On success the token string goes to NotificationTokenHandler; on failure the exception
        // goes to NotificationTokenErrorHandler.
        FirebaseMessaging.getInstance().token
            .addOnSuccessListener { NotificationTokenHandler(it) }
            .addOnFailureListener { NotificationTokenErrorHandler(it) }
    }
}

/** The push token as one value. */
class Token(val value: String)

internal object TokenMapper {
    fun map(dependencies: Any) = Token(NotificationHelper.token())
}
