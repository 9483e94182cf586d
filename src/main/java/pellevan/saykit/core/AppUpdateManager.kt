/*
 * Shows an app-update popup when the runtime config flag allows it, and handles its button press.
 * Logger, localizer, analytics, dispatchers and the coroutine scope all come from the wrapped
 * context through delegation. showUpdatePopup starts the click collector, reads three localized
 * texts, tracks the show event and builds the dialog on the main dispatcher. clickUpdate tracks
 * the click and opens the store URL.
 */
package pellevan.saykit.core

import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class AppUpdateManager constructor(
    private val context: AppUpdateContext,
) : AppUpdateContext by context {

    /**
     * Does nothing unless the runtime config flag is true; otherwise it starts collecting the
     * button's clicks, then reads the texts and shows the popup.
     */
    suspend fun showUpdatePopup() {
        val showAppUpdatePopup = context.settings.config.runtime.show_app_update_popup.asBoolean()
        logger.log("[AppUpdateManager][init] showAppUpdatePopup=$showAppUpdatePopup")

        if (showAppUpdatePopup) {
            // Launched in the shared scope and not awaited, so collection keeps running after this
            // function returns.
            coroutineScope.launch { UpdateClickCollectJob(this@AppUpdateManager).collectClicks() }

            val title = localizer.localizedText("sk_app_update_title")
            val description = localizer.localizedText("sk_app_update_text")
            val button = localizer.localizedText("sk_app_update_btn")
            logger.log("[AppUpdateManager][show] title=$title, description=$description, button=$button")

            analytics.trackEvent(
                "sk_app_update_popup_show"
            )

            withContext(dispatchers.main()) { ShowUpdateDialogLambda(this@AppUpdateManager, title, description, button)() }
        }
    }

    companion object {
        fun clickUpdate(manager: AppUpdateManager) {
            with(manager) {
                logger.log("[AppUpdateManager][clickUpdate]")

                analytics.trackEvent(
                    "sk_app_update_popup_click"
                )

                val storeUrl = storeUrlProvider.getStoreUrl()
                browserOpener.open(storeUrl)
            }
        }
    }
}
