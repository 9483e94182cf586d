/*
 * Collects the manager's config tick flow, handing each emitted value to a helper built on that
 * same manager.
 */
package pellevan.saykit.core

import kotlinx.coroutines.CoroutineScope

internal class ConfigFlowCollector(private val manager: LiveUpdateManager) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        manager.configSource().tickFlow().collect(ConfigFlowCollectorHelper(manager))
    }
}
