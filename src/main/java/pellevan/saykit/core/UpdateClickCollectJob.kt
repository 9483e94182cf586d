/*
 * Collects the update dialog host's event flow with an UpdateClickCollector, suspending for as
 * long as the flow runs.
 */
package pellevan.saykit.core

internal class UpdateClickCollectJob(private val owner: AppUpdateManager) {
    suspend fun collectClicks() {
        val flow = (owner.getAds() as UpdateDialogHost).eventFlow
        val collector = UpdateClickCollector(owner)
        flow.collect(collector)
    }
}
