/*
 * Keeps Firebase Analytics' app instance id in memory. refresh starts an asynchronous read whose
 * success and failure listeners are callback objects given this store. Because the setter is
 * private, updateAppInstanceId is the only writer from outside.
 */
package pellevan.saykit.core

import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.analytics.FirebaseAnalytics

/** Holds Firebase's app instance id, read again by [refresh]; null while unknown or unreadable. */
internal class ConsentStore {
    var appInstanceId: String? = null
        private set

    fun logger(): Logger = AdsLogger
    fun eventTracker(): Analytics = AdsAnalytics
    fun errorReporter() = ServiceLocator.errorReporter

    /**
     * Returns before the read finishes.
     */
    fun refresh() {
        FirebaseAnalytics.getInstance(ServiceLocator.context).appInstanceId
            .addOnSuccessListener(OnSuccessListener(AppInstanceIdLogCallback(this)))
            .addOnFailureListener(OnFailureListener(AppInstanceIdErrorHandler(this)))
    }

    companion object {
        fun updateAppInstanceId(store: ConsentStore, appInstanceId: String?) {
            store.appInstanceId = appInstanceId
        }
    }
}
