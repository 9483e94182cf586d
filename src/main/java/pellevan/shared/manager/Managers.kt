/*
 * Holds two device ids for the SDK: the advertising id, fetched by a suspending client call and
 * kept in a volatile property, and the device id, read from Settings.Secure on first access.
 */
package pellevan.shared.manager

import android.provider.Settings
import pellevan.shared.platform.AdvertisingClient
import pellevan.shared.platform.SettingsProperty
import pellevan.shared.util.throwIfCancel

/** The advertising id, loaded once through the advertising client; null while unknown or unavailable. */
class AdvertisingIdManager(private val dependencies: Dependencies) {
    interface Dependencies {
        val advertisingClient: AdvertisingClient
    }

    @Volatile
    var value: String? = null
        private set

    /**
     * Only a successful load is cached, so after a failure this returns null and the next call
     * tries again; a cancellation is still rethrown.
     */
    suspend fun getOrLoad(): String? {
        value?.let { return it }
        return try {
            dependencies.advertisingClient.load().also { value = it }
        } catch (t: Throwable) {
            t.throwIfCancel()
            null
        }
    }
}

/** The device's id: Settings.Secure.ANDROID_ID. */
class DeviceIdManager(private val dependencies: Dependencies) {
    interface Dependencies {
        val settingsProperty: SettingsProperty
    }

    val value: String? by lazy { dependencies.settingsProperty.get(Settings.Secure.ANDROID_ID) }
}

class JsonManager(dependencies: Dependencies) {
    interface Dependencies
}
