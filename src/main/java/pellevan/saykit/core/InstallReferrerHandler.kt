/*
 * Tracks the install referrer result. An error records its message. Details record request and
 * response times converted with toInt, the Google Play flag as 1 or 0 and the URL, with null
 * becoming an empty string. onSuccess runs only after details are tracked. Other result types do
 * nothing.
 */
package pellevan.saykit.core

internal class InstallReferrerHandler(
    private val store: InstallTracker,
    private val onSuccess: () -> Unit
) : (InstallReferrerResult) -> Unit {
    override fun invoke(event: InstallReferrerResult) {
        when (event) {
            is InstallReferrerError -> store.eventTracker().track(
                name = "install_referrer_error",
                extra = event.errorMessage()
            )
            is InstallReferrerDetails -> {
                var requestTime = event.requestTime().toInt()
                var responseTime = event.responseTime().toInt()
                var isGooglePlay = if (event.isGooglePlay()) 1 else 0
                var referrerUrl = event.referrerUrl()
                store.eventTracker().track(
                    name = "install_referrer",
                    param1 = requestTime,
                    param2 = responseTime,
                    param3 = isGooglePlay,
                    extra = referrerUrl ?: ""
                )
                onSuccess()
            }
            else -> {}
        }
    }
}
