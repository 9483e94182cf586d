/*
 * Invokes RemoteConfigManager's update callback when present; a null callback is skipped.
 */
package pellevan.saykit.core

internal object RemoteConfigUpdateLambda : Function0<Unit> {
    override fun invoke() {
        RemoteConfigManager.getUpdateCallback()?.run { invoke() }
    }
}
