package pellevan.saykit.core

import android.content.Context

/** Reads a file bundled in the app's assets as text. */
class AssetReader(private val context: Context) {
    /**
     * use closes the stream even if reading throws; a missing asset throws IOException.
     */
    fun read(name: String): String = context.assets.open(name).bufferedReader().use { it.readText() }
}
