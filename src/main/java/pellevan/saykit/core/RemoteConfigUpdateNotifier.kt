/*
 * Calls the update callback registered with RemoteConfigManager, doing nothing when none is set.
 */
package pellevan.saykit.core

internal val RemoteConfigUpdateNotifier: () -> Unit = {
    RemoteConfigManager.getUpdateCallback()?.invoke()
}
