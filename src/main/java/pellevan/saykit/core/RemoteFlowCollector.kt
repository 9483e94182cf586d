/*
 * Collects the remote source's event flow, which needs that source to be a LiveUpdatesInteractor,
 * passing each event to a helper on the manager.
 */
package pellevan.saykit.core

import kotlinx.coroutines.CoroutineScope

internal class RemoteFlowCollector(private val manager: LiveUpdateManager) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        (manager.remoteSource() as LiveUpdatesInteractor).getEvents().collect(RemoteFlowCollectorHelper(manager))
    }
}
