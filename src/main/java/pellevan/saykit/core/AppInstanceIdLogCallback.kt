package pellevan.saykit.core

/**
 * Logs each received app instance id, as a warning when it is null and as debug otherwise. It then
 * stores the value, null included, through ConsentStore.
 */
internal class AppInstanceIdLogCallback(private val tracker: ConsentStore) : (String?) -> Unit {

    override fun invoke(appInstanceId: String?) {
        val message = "[AppInstanceIdTracker] appInstanceId=" + appInstanceId
        val logger = tracker.logger()
        if (appInstanceId == null) {
            logger.warning(message)
        } else {
            logger.debug(message)
        }
        ConsentStore.updateAppInstanceId(tracker, appInstanceId)
    }
}
