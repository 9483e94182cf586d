/*
 * Builds and holds every service of the promo library in one object. PromoComponent implements all
 * of the dependency interfaces, so most services are built by passing the component itself, and
 * they read their collaborators back from it. Lazy members are built on first access and shared
 * afterwards, while plain members are created in declaration order during construction.
 * Construction ends by launching clearFileCache on the background context. AppComponentProvider
 * keeps a single component for the process, built from the application context.
 */
package pellevan.saypromo

import android.content.Context
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import pellevan.saypromo.cache.AdComponents
import pellevan.saypromo.cache.AdDataLoader
import pellevan.saypromo.cache.AdDataSource
import pellevan.saypromo.cache.AdEnvironment
import pellevan.saypromo.cache.AdRequester
import pellevan.saypromo.cache.AdStore
import pellevan.saypromo.cache.AppContextProvider
import pellevan.saypromo.cache.AssetResolver
import pellevan.saypromo.cache.BitmapLoader
import pellevan.saypromo.cache.BitmapSource
import pellevan.saypromo.cache.Cache
import pellevan.saypromo.cache.CacheFileFilter
import pellevan.saypromo.cache.CacheHost
import pellevan.saypromo.cache.CacheQuota
import pellevan.saypromo.cache.CoroutineContexts
import pellevan.saypromo.cache.DeviceInfo
import pellevan.saypromo.cache.DownloadQueue
import pellevan.saypromo.cache.Downloader
import pellevan.saypromo.cache.DownloaderComponent
import pellevan.saypromo.cache.FileCache
import pellevan.saypromo.cache.FileStore
import pellevan.saypromo.cache.HttpFetcher
import pellevan.saypromo.cache.HttpSourceLoader
import pellevan.saypromo.cache.IsSayPromoPredicate
import pellevan.saypromo.cache.PromoClicks
import pellevan.saypromo.cache.PromoClock
import pellevan.saypromo.cache.PromoConfig
import pellevan.saypromo.cache.PromoJson
import pellevan.saypromo.cache.PromoLogger
import pellevan.saypromo.cache.PromoParser
import pellevan.saypromo.cache.PromoRepository
import pellevan.saypromo.cache.PromoScreen
import pellevan.saypromo.cache.PromoSession
import pellevan.saypromo.cache.PromoSettings
import pellevan.saypromo.cache.PromoWebViews
import pellevan.saypromo.cache.QuotaStorage
import pellevan.saypromo.cache.RequestDependencies
import pellevan.saypromo.cache.RequestProcessor
import pellevan.saypromo.cache.RequestSender
import pellevan.saypromo.cache.ResultMapper
import pellevan.saypromo.cache.ServicesProvider
import pellevan.saypromo.cache.ExternalCacheFilter
import pellevan.saypromo.cache.StorageDirectories
import pellevan.saypromo.cache.TimeoutConfig
import pellevan.saypromo.cache.TokenProvider
import pellevan.saypromo.cache.TokenProviderDependencies
import pellevan.saypromo.cache.UrlBuilder
import pellevan.saypromo.cache.UrlDependencies
import pellevan.shared.common.AppInfo
import pellevan.shared.common.DateTimeFormatter
import pellevan.shared.common.PackageAppInfo
import pellevan.shared.common.TimeDiffer
import pellevan.shared.manager.AdvertisingIdManager
import pellevan.shared.manager.DeviceIdManager
import pellevan.shared.platform.AdvertisingClient
import pellevan.shared.platform.CurrentDuration
import pellevan.shared.platform.GoogleAdvertisingClient
import pellevan.shared.platform.SettingsProperty
import pellevan.shared.util.DefaultCoroutineScope
import pellevan.shared.util.ignoreErrorCoroutineContext

/** The library's object graph: every view its classes take. */
internal interface AppComponent : SayPromo.Dependencies, AppContextProvider, AdComponents, ServicesProvider,
    AdDataSource, BitmapSource, QuotaStorage, CacheHost, TokenProviderDependencies, UrlDependencies,
    RequestDependencies, DownloaderComponent, AdEnvironment {
    override val deviceInfo: DeviceInfo
    override val storage: FileCache
    val httpClient: HttpFetcher
    val bitmapLoader: BitmapLoader
    /**
     * SayPromo.requestToken reaches the token provider through this member.
     */
    val tokenProvider: TokenProvider
}

/** Builds each instance on first use; the cache is emptied when the component starts. */
internal class PromoComponent(override val context: Context) : AppComponent, AppInfo.Dependencies, SettingsProperty.Dependencies,
    AdvertisingClient.Dependencies {
    /**
     * Every by lazy member uses Kotlin's default synchronized mode, so it is built once even when
     * threads reach it at the same time, and every later read returns that instance.
     */
    override val appInfo by lazy { PackageAppInfo(this) }
    override val settingsProperty by lazy { SettingsProperty(this) }
    override val advertisingClient by lazy { GoogleAdvertisingClient(this) }
    /**
     * The as casts here and below are checked when the lazy value is first built; a factory result
     * of another type throws ClassCastException at that access.
     */
    override val advertisingIdManager by lazy { AdvertisingIdFactory(this)() as AdvertisingIdManager }
    override val deviceIdManager by lazy { DeviceIdManager(this) }
    /**
     * Eager members such as this one are created in the order written, before the init block runs.
     */
    override val dateTimeFormatter = DateTimeFormatter()
    override val currentDuration = CurrentDuration()
    override val timeDiffer by lazy { TimeDiffer(this) }
    /**
     * Because init reads coroutineContexts, this lazy value is built during construction rather
     * than on a later first use.
     */
    override val coroutineContexts by lazy { DispatcherFactory(this)() as CoroutineContexts }
    override val scope: CoroutineScope = DefaultCoroutineScope()
    override val deviceInfo by lazy { PromoDeviceInfoFactory(this)() as DeviceInfo }
    override val httpClient by lazy { PromoHttpClientFactory() as HttpFetcher }
    /**
     * A getter with no field, so client and httpClient always return the same lazy instance.
     */
    override val client get() = httpClient
    override val sourceLoader by lazy { HttpSourceLoader(this) }
    override val storage by lazy { PromoStorageFactory(this)() as FileCache }
    override val paths by lazy { StorageDirectories(this) }
    override val state by lazy { PromoSessionFactory(this)() as PromoSession }
    override val isSayPromoPredicate = IsSayPromoPredicate
    override val cacheFilePredicate = CacheFileFilter
    override val externalCacheFilter = ExternalCacheFilter
    override val fileStore = FileStore
    override val quota by lazy { CacheQuota(this) }
    override val tracker by lazy { PromoTrackerFactory(this)() as RequestSender }
    override val downloadQueue by lazy { PromoImpressionsFactory(this)() as DownloadQueue }
    override val urlBuilder by lazy { UrlBuilder(this) }
    override val cache = Cache()
    override val clock = PromoClockFactory() as PromoClock
    override val configApi by lazy { PromoConfigFactory(this)() as PromoConfig }
    override val responseParser = PromoParserFactory() as PromoParser
    override val adRequester by lazy { AdRequester(this) }
    override val downloader by lazy { PromoDownloaderFactory(this)() as Downloader }
    override val assetResolver by lazy { AssetResolver(this) }
    override val actionReader by lazy { PromoSettingsFactory(this)() as PromoSettings }
    override val adScreenRenderer = PromoScreenFactory() as PromoScreen
    override val logger = PromoLoggerFactory() as PromoLogger
    /**
     * Aliases adScreenRenderer, which works because that member is declared first; eager
     * properties initialise top to bottom, and reversing the order would store null here.
     */
    override val api = adScreenRenderer
    override val cdn by lazy { PromoWebViewsFactory(this)() as PromoWebViews }
    override val http by lazy { PromoClicksFactory(this)() as PromoClicks }
    override val policy = ResultMapper()
    /**
     * Read once, when the component is constructed, and stored.
     */
    override val loadTimeout = TimeoutConfig.loadTimeout
    override val adDataLoader by lazy { PromoLoaderFactory(this)() as AdDataLoader }
    override val requestProcessor by lazy { PromoPreloaderFactory(this)() as RequestProcessor }
    /**
     * One AdStore per component, so at most one ad is on screen across every controller created
     * through SayPromo.
     */
    override val adStore = AdStore()
    override val bitmapLoader by lazy { BitmapLoader(this) }
    override val tokenEncoder by lazy { PromoRepositoryFactory(this)() as PromoRepository }
    override val tokenSerializer = PromoJsonFactory() as PromoJson
    override val tokenProvider by lazy { TokenProvider(this) }

    /**
     * Runs after every eager member above is set; launch returns at once, so construction does not
     * wait for the cache to be cleared.
     */
    init {
        // The job runs in the component's own scope, on the background context with
        // ignoreErrorCoroutineContext added.
        scope.launch(coroutineContexts.background + ignoreErrorCoroutineContext) { clearFileCache(this@PromoComponent) }
    }
}

/** The one component of the process. */
internal object AppComponentProvider {
    /**
     * Written and read only inside the synchronized get, so no other lock guards it.
     */
    private var component: AppComponent? = null

    /**
     * Locks on AppComponentProvider, so concurrent first calls still create one component; later
     * calls return it and ignore their context, and applicationContext keeps the component from
     * holding an activity or other short-lived context.
     */
    @Synchronized
    fun get(context: Context): AppComponent =
        component ?: PromoComponent(context.applicationContext).also { component = it }
}
