/*
 * Invokes the update callback registered with RemoteConfigManager when one is set; if none is
 * registered, nothing happens.
 */
package pellevan.saykit.core

import pellevan.saykit.SayKitRemoteConfigUpdatedCallback

internal object RemoteConfigNotifyLambda : Function0<Unit> {
    override operator fun invoke() {
        val callback: SayKitRemoteConfigUpdatedCallback? = RemoteConfigManager.getUpdateCallback()
        callback?.let {
            it.invoke()
        }
    }
}
