package pellevan.shared.util

import android.app.Activity
import pellevan.shared.platform.CatalogueManager

/** Gives the shared module the application context it starts its screens from. */
fun initSharedModule(activity: Activity) {
    // The application context, so the static CatalogueManager holds no activity.
    CatalogueManager.context = activity.applicationContext
}
