/*
 * Calling an instance suspends while the update loop runs on the owner's ads object, which must
 * implement UpdateDialogHost.
 */
package pellevan.saykit.core

internal class ShowUpdateDialogLambda(
    private val owner: AppUpdateManager,
    private val title: String,
    private val description: String,
    private val button: String
) {
    suspend operator fun invoke() {
        (owner.getAds() as UpdateDialogHost).showUpdateLoop(title, description, button)
    }
}
