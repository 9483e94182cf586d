package pellevan.saykit.core

import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.withContext

internal class CacheClearAction(
    private val owner: LiveUpdateManager,
    private val action: CacheClearOp
) {
    suspend fun execute() {
        // The provider is taken before entering NonCancellable, so that call can still see
        // cancellation.
        val provider = owner.flowProvider()
        // Runs in NonCancellable so the operation completes even if the caller is cancelled
        withContext(NonCancellable) {
            with(provider) {
                action.execute()
            }
        }
    }
}
