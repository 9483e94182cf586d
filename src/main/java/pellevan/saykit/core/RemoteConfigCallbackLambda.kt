/*
 * Runs the RemoteConfigManager update callback if one is set, otherwise does nothing.
 */
package pellevan.saykit.core

internal object RemoteConfigCallbackLambda : Function0<Unit> {
    override fun invoke() {
        RemoteConfigManager.getUpdateCallback()?.run { invoke() }
    }
}
