/*
 * Logs each kind of banner event through the hub's logger: clicks and loads as normal log lines,
 * load failures as errors.
 */
package pellevan.saykit.core

internal class AdBannerNativeEventHandler(private val hub: AdEventHub) {
    suspend fun handle(event: BannerEvent) {
        when (event) {
            is BannerClickedEvent -> hub.logger.log("[AdBannerNativeLoader][event] Clicked")
            is BannerLoadedEvent -> hub.logger.log("[AdBannerNativeLoader][event] Loaded")
            is BannerLoadFailedEvent -> hub.logger.error("[AdBannerNativeLoader][event] LoadFailed")
        }
    }
}
