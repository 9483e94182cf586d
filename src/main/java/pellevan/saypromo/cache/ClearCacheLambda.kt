package pellevan.saypromo.cache

import pellevan.shared.util.destroy

private class ClearCacheLambda(
    private val owner: AdController,
    private val name: String,
) {
    suspend operator fun invoke() {
        owner.settings.playableFile(name)
        // Runs only if playableFile returns without throwing.
        owner.scope.destroy()
    }
}
