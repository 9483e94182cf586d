/*
 * Renders the banner with its ad view and activity only when it is visible and an activity exists;
 * otherwise renders with both set to null.
 */
package pellevan.saykit.core

import android.app.Activity
import android.view.View
import com.applovin.mediation.MaxAdFormat
import kotlinx.coroutines.withContext

internal suspend fun adVisibilityCollector(
    bannerManager: AdBannerManager,
    adFormat: MaxAdFormat,
    isVisible: Boolean,
    activity: Activity?,
    adView: View?
) {
    if (isVisible && activity != null) {
        // Banner view changes run on the main dispatcher.
        withContext(bannerManager.dispatchers.main()) {
            bannerManager.render(
                adFormat = adFormat,
                view = adView,
                activity = activity
            )
        }
    } else {
        // Being hidden and having no activity both clear the banner the same way.
        withContext(bannerManager.dispatchers.main()) {
            bannerManager.render(
                adFormat = adFormat,
                view = null,
                activity = null
            )
        }
    }
}
