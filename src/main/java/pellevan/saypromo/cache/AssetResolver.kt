/*
 * Builds an AdMedia from optional asset info, pairing a file from the app component's storage with
 * the parsed remote URL and the expected size.
 */
package pellevan.saypromo.cache

import okhttp3.HttpUrl.Companion.toHttpUrl
import pellevan.saypromo.AppComponent
import pellevan.shared.util.checkIsActive

internal class AssetResolver(private val provider: AppComponent) : StorageProvider {

    suspend fun resolveAsset(path: String, info: AssetInfo?): AdMedia? {
        checkIsActive()

        // A null info returns null without touching storage; toHttpUrl throws on a malformed URL.
        return info?.let {
            AdMedia(
                file = storage.storePageFile(name = path),
                url = info.url.toHttpUrl(),
                expectedSize = info.size,
            )
        }
    }

    override fun getStorage(): FileCache = provider.storage
}
