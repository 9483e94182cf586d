/*
 * Bundles the services the banner manager takes by delegation, including the web loader and event
 * hub.
 */
package pellevan.saykit.core

import android.content.Context

interface AdBannerContext {
    val context: Context
    val logger: Logger
    val settings: RemoteConfigManager
    val dispatchers: AppDispatchers
    val tracker: Analytics
    val scope: AdEventHub
    val webLoader: AdBannerWebLoader
}
