/*
 * Turns a response into a media config. UrlResponse becomes a GetButtonConfig, ActionResponse
 * becomes a StoreConfig, and any other type, including null, becomes null.
 */
package pellevan.saypromo.cache

import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import pellevan.shared.util.checkIsActive

internal class ResultMapper() {
    suspend fun map(response: ResponseData?): MediaConfig? {
        checkIsActive()

        return when (response) {
            is UrlResponse -> {
                GetButtonConfig(
                    type = response.getType(),
                    url = response.getUrl()?.toHttpUrlOrNull(),
                )
            }
            is ActionResponse -> {
                StoreConfig(
                    type = response.getType(),
                    payload = response.getPayload(),
                    url = response.getUrl()?.toHttpUrlOrNull(),
                    extra = response.getExtra(),
                )
            }
            else -> null
        }
    }
}
