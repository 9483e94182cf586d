/*
 * Downloads an image body through the client and decodes it into a Bitmap, closing the stream with
 * use.
 */
package pellevan.saypromo.cache

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.io.InputStream
import okhttp3.HttpUrl
import okio.buffer
import pellevan.saypromo.AppComponent
import pellevan.shared.util.checkIsActive

internal class BitmapLoader(
    dependencies: AppComponent
) : BitmapSource by dependencies {

    suspend fun loadBitmap(url: HttpUrl): Bitmap? {
        return client.fetchBody(url).buffer().inputStream().use {
            decodeStream(it)
        }
    }

    private suspend fun decodeStream(
        stream: InputStream,
    ): Bitmap? {
        checkIsActive()
        // BitmapFactory returns null when the bytes cannot be decoded, and that null becomes this
        // method's result.
        return BitmapFactory.decodeStream(stream)
    }
}
