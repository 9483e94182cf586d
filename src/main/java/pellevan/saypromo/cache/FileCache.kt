/*
 * Builds file locations inside a "SayPromo" folder under the host's cache directory, and deletes
 * cached entries. The paths and state used here come from the parent component through CacheHost
 * delegation. The folder is created when the object is built. Each file getter calls checkIsActive
 * and then only builds a path with its own suffix, so nothing is written to disk. For example,
 * videoFile("ad1") gives SayPromo/ad1.mp4.
 */
package pellevan.saypromo.cache

import java.io.File
import pellevan.saypromo.AppComponent
import pellevan.shared.util.checkIsActive

internal class FileCache internal constructor(parent: AppComponent) : CacheHost by parent {

    val rootDir = File(paths.cacheDir, "SayPromo")

    init {
        rootDir.mkdirs()
    }

    fun deleteEntries(prefix: String) {
        rootDir.deleteMatching(prefix.startsWithPredicate)
    }

    suspend fun storePageFile(name: String): File {
        checkIsActive()
        return File(rootDir, name + "_store.html")
    }

    fun clearCache() {
        // listFiles returns null if the folder cannot be read, and then nothing is deleted. The
        // folder itself stays.
        rootDir.listFiles()?.forEach { it.deleteRecursively() }

        // Runs once; the flag marks the extra cleanup as done.
        if (state.flag == 0) {
            state.flag = 1
            paths.filesDir.deleteMatching(isSayPromoPredicate)
            paths.cacheDir.deleteMatching(cacheFilePredicate)
            // The external cache directory can be null, and then that step is skipped.
            paths.externalCacheDir?.let { externalDir ->
                externalDir.deleteMatching(externalCacheFilter)
            }
        }
    }

    suspend fun videoFile(name: String): File {
        checkIsActive()
        return File(rootDir, name + ".mp4")
    }

    suspend fun playableFile(name: String): File {
        checkIsActive()
        return File(rootDir, name + "_playable.html")
    }
}
