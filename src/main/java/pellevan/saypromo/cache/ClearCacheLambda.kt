/*
 * Removes the owner's storage entries for the given name, then destroys the owner's scope.
 */
package pellevan.saypromo.cache

import pellevan.shared.util.destroy

private class ClearCacheLambda(
    private val owner: AdController,
    private val name: String,
) {
    suspend operator fun invoke() {
        owner.storage.deleteEntries(name)
        owner.scope.destroy()
    }
}
