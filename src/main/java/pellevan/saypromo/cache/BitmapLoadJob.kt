/*
 * Loads a bitmap for the URL through the owner's loader in the caller's context, then switches to
 * the owner's main context to put it on the ImageView.
 */
package pellevan.saypromo.cache

import android.widget.ImageView
import kotlinx.coroutines.withContext
import okhttp3.HttpUrl

private class BitmapLoadJob(
    private val owner: AdActivity,
    private val url: HttpUrl,
    private val view: ImageView
) {
    suspend fun run() {
        val bitmap = owner.bitmapLoader.loadBitmap(url)

        withContext(
            owner.coroutineContexts.main
        ) {
            view.setImageBitmap(bitmap)
        }
    }
}
