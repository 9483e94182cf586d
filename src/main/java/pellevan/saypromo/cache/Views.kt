/*
 * Declares the narrow views of the app component that the library's classes take. They cover the
 * context, HTTP client, directories, cache predicates, quota storage, services, and the
 * dependencies of URL building, requests, tokens and the ad controller. Every member is a
 * read-only property, so one component object can implement many of these interfaces and hand each
 * class only its slice.
 */
package pellevan.saypromo.cache

import android.content.Context
import java.io.File
import kotlin.time.Duration
import kotlinx.coroutines.CoroutineScope
import okhttp3.OkHttpClient
import pellevan.shared.common.AppInfo
import pellevan.shared.common.DateTimeFormatter
import pellevan.shared.common.TimeDiffer
import pellevan.shared.manager.AdvertisingIdManager
import pellevan.shared.manager.DeviceIdManager
import pellevan.shared.platform.CurrentDuration

// The views of the app component that its classes take.

internal interface ContextProvider {
    val context: Context
}

/**
 * Adds no members; it differs from ContextProvider only as a type.
 */
internal interface AppContextProvider : ContextProvider

internal interface HttpClientProvider {
    val httpClient: OkHttpClient
}

internal interface DirectoryProvider {
    val cacheDir: File
    val filesDir: File
    /**
     * Nullable, so callers must handle a missing external cache directory.
     */
    val externalCacheDir: File?
}

internal interface CacheHost {
    val paths: DirectoryProvider
    val state: PromoSession
    val isSayPromoPredicate: (String) -> Boolean
    val cacheFilePredicate: (String) -> Boolean
    val externalCacheFilter: (String) -> Boolean
}

internal interface QuotaStorage {
    val fileStore: FileStore
    val storage: FileCache
}

internal interface AdComponents {
    /**
     * Also declared in AdDataSource with the same type, so one property in an implementing class
     * satisfies both interfaces.
     */
    val downloader: Downloader
    val quota: CacheQuota
    val tracker: RequestSender
    val sourceLoader: HttpSourceLoader
    val clock: PromoClock
}

internal interface ServicesProvider {
    val advertisingIdManager: AdvertisingIdManager
    val configApi: PromoConfig
    val responseParser: PromoParser
    /**
     * Also declared in RequestDependencies with the same type, so one implementing property serves
     * both.
     */
    val cache: Cache
    val adRequester: AdRequester
}

internal interface AdDataSource {
    val downloader: Downloader
    val assetResolver: AssetResolver
    val actionReader: PromoSettings
    val adScreenRenderer: PromoScreen
}

internal interface DownloaderComponent {
    val logger: PromoLogger
    val api: PromoScreen
    /**
     * Matches the storage property of QuotaStorage and AdEnvironment, so a single FileCache can
     * back all three.
     */
    val storage: FileCache
    val cdn: PromoWebViews
    val http: PromoClicks
    val policy: ResultMapper
}

internal interface BitmapSource {
    val client: HttpFetcher
}

internal interface UrlDependencies {
    val advertisingIdManager: AdvertisingIdManager
    val appInfo: AppInfo
    val currentDuration: CurrentDuration
    val dateTimeFormatter: DateTimeFormatter
    val deviceIdManager: DeviceIdManager
    val deviceInfo: DeviceInfo
}

internal interface RequestDependencies {
    val downloadQueue: DownloadQueue
    val timeDiffer: TimeDiffer
    val urlBuilder: UrlBuilder
    val cache: Cache
}

internal interface TokenProviderDependencies {
    val deviceInfo: DeviceInfo
    val appInfo: AppInfo
    val advertisingIdManager: AdvertisingIdManager
    val deviceIdManager: DeviceIdManager
    val dateTimeFormatter: DateTimeFormatter
    val currentDuration: CurrentDuration
    val scope: CoroutineScope
    val coroutineContexts: CoroutineContexts
    val tokenEncoder: PromoRepository
    val tokenSerializer: PromoJson
}

/** What an ad's controller works with. */
internal interface AdEnvironment {
    val currentDuration: CurrentDuration
    val coroutineContexts: CoroutineContexts
    /**
     * Given as a kotlin.time Duration, not a millisecond count.
     */
    val loadTimeout: Duration
    val adDataLoader: AdDataLoader
    val requestProcessor: RequestProcessor
    val dateTimeFormatter: DateTimeFormatter
    val adStore: AdStore
    val storage: FileCache
    val tracker: RequestSender
}
