/*
 * Marks remote config as loaded, then posts the update notifier to its events.
 */
package pellevan.saykit.core

class RemoteConfigLoadLambda {
    suspend operator fun invoke() {
        RemoteConfigManager.notifyLoaded()
        RemoteConfigManager.getEvents().post(RemoteConfigNotifyLambda)
    }
}
