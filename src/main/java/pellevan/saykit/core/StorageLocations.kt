package pellevan.saykit.core

import android.content.Context
import okio.Source
import okio.source
import java.io.File

/** Where the SDK keeps its files: storageDir survives, cacheDir may be cleared by the system. */
class StorageLocations(context: Context) {
    val storageDir: File = context.filesDir
    val cacheDir: File = context.cacheDir
}

/** Reads and writes whole text files; a write replaces the file only once the new content is complete. */
class FileStorage {
    fun exists(file: File) = file.exists()
    fun source(file: File): Source = file.source()
    fun read(file: File) = file.readText()

    fun write(file: File, content: String) {
        // The new text goes to a ".tmp" sibling first, so a failed write leaves the old file
        // intact.
        val tmp = File(file.path + ".tmp")
        tmp.writeText(content)
        if (!tmp.renameTo(file)) {
            // When rename cannot replace the existing file, the old file is deleted and the rename
            // retried; a second failure throws IllegalStateException.
            file.delete()
            check(tmp.renameTo(file)) { "cannot write $file" }
        }
    }
}
