/*
 * Closes the external page screen, tracking a close event first only if the screen is initialized.
 */
package pellevan.saypromo.cache

internal class ExternalPageCloseAction(
    private val screen: ExternalPageActivity
) : () -> Unit {
    override fun invoke() {
        if (screen.initialized) {
            screen.adScreenApi.trackEvent("external_page_close", null)
        }
        screen.finish()
    }
}
