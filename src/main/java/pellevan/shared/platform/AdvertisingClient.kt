/*
 * Defines a suspending, nullable advertising-ID loader and the context and settings
 * implementations need.
 */
package pellevan.shared.platform

import android.content.Context

interface AdvertisingClient {

    suspend fun load(): String?

    interface Dependencies {
        val context: Context
        val settingsProperty: SettingsProperty
    }
}
