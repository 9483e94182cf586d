/*
 * Reads the advertising ID from Google Play services, taking context from the delegated
 * dependencies.
 */
package pellevan.shared.platform

import com.google.android.gms.ads.identifier.AdvertisingIdClient
import pellevan.shared.util.checkIsActive

internal class GoogleAdvertisingClient(
    private val dependencies: AdvertisingClient.Dependencies,
) : AdvertisingClient, AdvertisingClient.Dependencies by dependencies {

    override suspend fun load(): String? {
        checkIsActive()

        // Blocking lookup whose exceptions reach the caller; a null id is returned unchanged.
        return AdvertisingIdClient.getAdvertisingIdInfo(context).id
    }
}
