package pellevan.saykit.core

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import pellevan.shared.common.AppInfo

/** What AppUpdateManager takes from the service container. */
internal interface AppUpdateContext {
    val settings: RemoteConfigManager
    val logger: Logger
    val localizationProvider: LocalizationProvider
    val analytics: Analytics
    val dispatchers: AppDispatchers
    val coroutineScope: CoroutineScope
    val appInfo: AppInfo
    val browserOpener: BrowserOpener
    val updateDialogHost: UpdateDialogHost
    val localizer: LocalizationProvider get() = localizationProvider
    /**
     * Every read builds a new StoreUrlProvider; it holds nothing but appInfo.
     */
    val storeUrlProvider: StoreUrlProvider get() = StoreUrlProvider(appInfo)

    /**
     * The update dialog host also serves as the Ads popup host.
     */
    fun getAds(): Ads = updateDialogHost
}

/** The popup host the update flow shows its dialog through. */
interface Ads

/** The app's page in the store. */
internal class StoreUrlProvider(private val appInfo: AppInfo) {
    /**
     * The package name is appended as is, without URL encoding.
     */
    fun getStoreUrl() = "https://play.google.com/store/apps/details?id=" + appInfo.packageName
}

/** Each click on the update button opens the store. */
internal class UpdateClickCollector(private val owner: AppUpdateManager) : FlowCollector<Unit> {
    /**
     * Every emitted Unit opens the store once, so a repeated click opens it again.
     */
    override suspend fun emit(value: Unit) = AppUpdateManager.clickUpdate(owner)
}
