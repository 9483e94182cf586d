/*
 * Acts as one shared dependency source: it implements dozens of dependency interfaces, and nearly
 * every member is a getter that calls a holder function on AppComponents and returns that holder's
 * value. Because these members have getters and no backing fields, the object stores nothing
 * itself, and each read goes back to AppComponents. init must run first to hand over the
 * Application, which the application member returns as it is. A few members skip the holders and
 * return singleton objects or SayKitCore's config, and several names read the same holder. Other
 * code, such as PrefsCache and the banner collector coroutine, reaches its dependencies through
 * these members.
 */
package pellevan.saykit.core

import android.app.Application
import pellevan.saykit.SayKitConfig
import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import kotlinx.coroutines.CoroutineScope
import pellevan.saypromo.SayPromo
import pellevan.shared.common.AppInfo
import pellevan.shared.common.CurrentDateTime
import pellevan.shared.common.DateTimeFormatter
import pellevan.shared.common.IdGenerator
import pellevan.shared.common.Md5Generator
import pellevan.shared.common.TimeDiffer
import pellevan.shared.manager.AdvertisingIdManager
import pellevan.shared.manager.DeviceIdManager
import pellevan.shared.manager.JsonManager
import pellevan.shared.platform.AdvertisingClient
import pellevan.shared.platform.CatalogueManager
import pellevan.shared.platform.CurrentDuration
import pellevan.shared.platform.SettingsProperty
import pellevan.shared.platform.SystemInfo

/**
 * Serves every component's dependencies from the lazily created instances held by [AppComponents].
 */
internal object ServiceLocator : AdsInitializerDependencies, AnalyticsQueueDependencies, AdsMediatorDependencies,
    LaunchDependencies, BannerServiceDependencies, AdsConfigDependencies, StartupDependencies,
    AdvertisingClient.Dependencies, AdvertisingIdStorageDependencies, AdvertisingIdManager.Dependencies,
    AttributionServiceDependencies, ConsentFlowDependencies, AppInfo.Dependencies, ConsentUiDependencies,
    ConsentDialogDependencies, ConsentManagerDependencies, PrivacyDependencies, CountryCodeProviderDependencies,
    ConversionTrackerDependencies, CurrentDateTime.Dependencies, CrashReporterDependencies,
    SessionTrackerDependencies, DeviceIdStorageDependencies, DeviceIdManager.Dependencies, DeviceInfoDependencies,
    EventMapperDependencies, EventSenderDependencies, EventQueueDependencies, EventBufferDependencies,
    EventFilterDependencies, DeviceStorageDependencies, EventFactoryDependencies, EventStorageDependencies,
    EventUploaderDependencies, ErrorHandlerDependencies, ErrorReporterDependencies, GameProgressDependencies,
    TaskQueueDependencies, GameStateStoreDependencies, ImpressionStoreDependencies, GameSessionStoreDependencies,
    ImpressionTrackerDependencies, InAppReviewDependencies, LevelTrackerDependencies, InstallTrackerDependencies,
    InterstitialServiceDependencies, LifecycleObserverDependencies, MessagingDependencies,
    NotificationServiceDependencies, PermissionDependencies, PurchaseStorageDependencies,
    PurchaseTrackerDependencies, PurchaseValidatorDependencies, RemoteConfigLoaderDependencies,
    RemoteConfigStoreDependencies, RemoteConfigCacheDependencies, RewardDependencies, RewardedFlowDependencies,
    RewardedAdsServiceDependencies, RewardedAdsStateDependencies, SayPromo.Dependencies,
    SettingsRepositoryDependencies, SettingsProperty.Dependencies, JsonManager.Dependencies, StorageDependencies,
    UserPropertiesStoreDependencies, UserStorageDependencies, UserProfileDependencies, SystemInfo.Dependencies,
    TimeDiffer.Dependencies, VersionCheckerDependencies, UpdateDependencies, CatalogueDependencies, LocalizerContext,
    RateAppDependencies, AppUpdateContext, SdkEnvironment,
    AdSource, RewardedAdContract, AdEnvironment, AdsDependencies, AdBannerContext, AdLoaderContext {

    // Every getter of this form calls the AppComponents holder again on each read and takes its
    // value, with nothing cached here; for example, two reads of context make two
    // applicationContext() calls and two value reads, and how often a component gets built depends
    // only on that holder.
    override val context: Context get() = AppComponents.applicationContext().value

    override val sessionTracker: SessionTracker get() = AppComponents.sessionTracker().value

    override val conversionTracker: ConversionTracker get() = AppComponents.conversionTracker().value

    override val userStorage: UserStorage get() = AppComponents.userStorage().value

    override val adsConfig: AdsConfig get() = AppComponents.adsConfig().value

    override val purchaseTracker: PurchaseTracker get() = AppComponents.purchaseTracker().value

    override val levelTracker: LevelTracker get() = AppComponents.levelTracker().value

    // remoteConfigLoader, remoteConfigStore and remoteConfigParser read three separate holders,
    // none of them the remoteConfig holder behind settings and remoteConfigManager.
    override val remoteConfigLoader: RemoteConfigLoader get() = AppComponents.remoteConfigLoader().value

    override val analyticsQueue: AnalyticsQueue get() = AppComponents.analyticsQueue().value

    override val rewardedAdsService: RewardedAdsService get() = AppComponents.rewardedAdsService().value

    override val consentManager: ConsentManager get() = AppComponents.consentManager().value

    override val interstitialService: InterstitialService get() = AppComponents.interstitialService().value

    override val eventLogger: EventLogger get() = AppComponents.eventLogger().value

    override val deviceStorage: DeviceStorage get() = AppComponents.deviceStorage().value

    override val gameSessionStore: GameSessionStore get() = AppComponents.gameSessionStore().value

    override val installTracker: InstallTracker get() = AppComponents.installTracker().value

    override val remoteConfigStore: RemoteConfigStore get() = AppComponents.remoteConfigStore().value

    override val crashReporter: CrashReporter get() = AppComponents.crashReporter().value

    override val taskQueue: TaskQueue get() = AppComponents.taskQueue().value

    // gson, sharedJsonManager and jsonSerializer come from three separate holders and have
    // different types.
    override val gson: Gson get() = AppComponents.gson().value

    override val attributionService: AttributionService get() = AppComponents.attributionService().value

    override val userProfile: UserProfile get() = AppComponents.userProfile().value

    override val impressionTracker: ImpressionTracker get() = AppComponents.impressionTracker().value

    override val impressionStore: ImpressionStore get() = AppComponents.impressionStore().value

    override val eventBuffer: EventBuffer get() = AppComponents.eventBuffer().value

    override val eventSender: EventSender get() = AppComponents.eventSender().value

    // Reads the plain field that init assigns, with no holder in between, so it returns the host's
    // Application only once init has run.
    override val application: Application get() = AppComponents.application

    override val adRevenueTracker: AdRevenueTracker get() = AppComponents.adRevenueTracker().value

    override val eventFactory: EventFactory get() = AppComponents.eventFactory().value

    override val eventQueue: EventQueue get() = AppComponents.eventQueue().value

    override val rewardedAdsState: RewardedAdsState get() = AppComponents.rewardedAdsState().value

    override val eventStorage: EventStorage get() = AppComponents.eventStorage().value

    override val settingsRepository: SettingsRepository get() = AppComponents.settingsRepository().value

    // PrefsCache builds its one-at-a-time write dispatcher from this when it is first used: it
    // reads io() once and limits it to a parallelism of one, so this holder must be usable by
    // then.
    override val dispatchers: AppDispatchers get() = AppComponents.dispatchers().value

    override val deviceInfo: DeviceInfo get() = AppComponents.deviceInfo().value

    override val remoteConfigParser: RemoteConfigParser get() = AppComponents.remoteConfigParser().value

    // consentStorage and consentStore further down come from two different holders and have
    // different types.
    override val consentStorage: ConsentStorage get() = AppComponents.consentStorage().value

    override val userIdProvider: UserIdProvider get() = AppComponents.userIdProvider().value

    override val adsMediator: AdsMediator get() = AppComponents.adsMediator().value

    override val advertisingClient: AdvertisingClient get() = AppComponents.advertisingClient().value

    override val advertisingIdManager: AdvertisingIdManager get() = AppComponents.advertisingIdManager().value

    override val appInfo: AppInfo get() = AppComponents.appInfo().value

    override val countryCode: CountryCodeProvider get() = AppComponents.countryCode().value

    override val currentDateTime: CurrentDateTime get() = AppComponents.currentDateTime().value

    override val currentDuration: CurrentDuration get() = AppComponents.currentDuration().value

    override val dateTimeFormatter: DateTimeFormatter get() = AppComponents.dateTimeFormatter().value

    // deviceIdManager and deviceIdStorage read separate holders, and so do advertisingIdManager
    // and advertisingIdStorage.
    override val deviceIdManager: DeviceIdManager get() = AppComponents.deviceIdManager().value

    override val idGenerator: IdGenerator get() = AppComponents.idGenerator().value

    override val md5Generator: Md5Generator get() = AppComponents.md5Generator().value

    override val settingsProperty: SettingsProperty get() = AppComponents.settingsProperty().value

    override val sharedJsonManager: JsonManager get() = AppComponents.sharedJsonManager().value

    override val systemInfo: SystemInfo get() = AppComponents.systemInfo().value

    override val timeDiffer: TimeDiffer get() = AppComponents.timeDiffer().value

    // Every background preference write in PrefsCache is launched in this scope, on the dispatcher
    // built from dispatchers.
    override val coroutineScope: CoroutineScope get() = AppComponents.coroutineScope().value

    override val gameStateStore: GameStateStore get() = AppComponents.gameStateStore().value

    override val eventScheduler: EventScheduler get() = AppComponents.eventScheduler().value

    override val deviceIdStorage: DeviceIdStorage get() = AppComponents.deviceIdStorage().value

    override val gameEventTracker: GameEventTracker get() = AppComponents.gameEventTracker().value

    override val notificationService: NotificationService get() = AppComponents.notificationService().value

    override val versionChecker: VersionChecker get() = AppComponents.versionChecker().value

    override val lifecycleObserver: LifecycleObserver get() = AppComponents.lifecycleObserver().value

    override val advertisingIdStorage: AdvertisingIdStorage get() = AppComponents.advertisingIdStorage().value

    override val installStorage: InstallStorage get() = AppComponents.installStorage().value

    override val segmentationService: SegmentationService get() = AppComponents.segmentationService().value

    override val userPropertiesStore: UserPropertiesStore get() = AppComponents.userPropertiesStore().value

    override val purchaseStorage: PurchaseStorage get() = AppComponents.purchaseStorage().value

    override val eventDispatcher: EventDispatcher get() = AppComponents.eventDispatcher().value

    override val errorReporter: ErrorReporter get() = AppComponents.errorReporter().value

    override val bannerService: BannerService get() = AppComponents.bannerService().value

    override val eventValidator: EventValidator get() = AppComponents.eventValidator().value

    override val consentFlow: ConsentFlow get() = AppComponents.consentFlow().value

    override val adsInitializer: AdsInitializer get() = AppComponents.adsInitializer().value

    // The logger() function in the ads section returns this same property, so both routes give the
    // same holder's value.
    override val logger: Logger get() = AppComponents.logger().value

    // This is not an override, so this and the other plain vals can be reached only by naming
    // ServiceLocator directly, not through any dependency interface.
    val jsonSerializer: JsonSerializer get() = AppComponents.jsonSerializer().value

    override val httpClient: HttpClient get() = AppComponents.httpClient().value

    // Returns the CatalogueManager object itself, with no AppComponents call; sayCatalogManager
    // further down is a different type, taken from the catalogueManager holder.
    override val catalogueBridge: CatalogueManager get() = CatalogueManager

    // tracker and analytics further down both return the AdsAnalytics object, one instance under
    // two interface members, and SdkAnalyticsLambda hands out that same object.
    override val tracker: Analytics get() = AdsAnalytics

    override val urlBuilder: UrlBuilder get() = AppComponents.urlBuilder().value

    // settings and remoteConfigManager below read the same remoteConfig holder, so both give one
    // RemoteConfigManager value.
    override val settings: RemoteConfigManager get() = AppComponents.remoteConfig().value

    // session and languageHolder below both read the languageHolder holder.
    override val session: LocaleProvider get() = AppComponents.languageHolder().value

    val remoteConfigManager: RemoteConfigManager get() = AppComponents.remoteConfig().value

    val assets: AssetReader get() = AppComponents.assets().value

    val languageHolder: LocaleProvider get() = AppComponents.languageHolder().value

    override val localizationProvider: LocalizationProvider get() = AppComponents.localizationProvider().value

    val liveUpdateManager: LiveUpdateManager get() = AppComponents.liveUpdateManager().value

    val sayCatalogManager: SayCatalogueManager get() = AppComponents.catalogueManager().value

    val storageLocations: StorageLocations get() = AppComponents.storageLocations().value

    val fileStorage: FileStorage get() = AppComponents.fileStorage().value

    // PrefsCache copies every entry of these preferences into its map once, on first use, and
    // writes its updates back through them.
    val sharedPreferences: SharedPreferences get() = AppComponents.sharedPreferences().value

    override val analytics: Analytics get() = AdsAnalytics

    val memoryTracker: MemoryTracker get() = AppComponents.memoryTracker().value

    // consentDialog and oldConsentDialog come from separate holders and have different launcher
    // types.
    val consentDialog: NativeConsentLauncher get() = AppComponents.consentDialog().value

    val oldConsentDialog: UnityConsentLauncher get() = AppComponents.oldConsentDialog().value

    override val browserOpener: BrowserOpener get() = AppComponents.browserOpener().value

    val rateAppManager: RateAppManager get() = AppComponents.rateAppManager().value

    // inAppReviewManager belongs to a dependency interface, while rateAppManager above is a plain
    // val from another holder.
    override val inAppReviewManager: InAppReviewManager get() = AppComponents.inAppReviewManager().value

    val appUpdateManager: AppUpdateManager get() = AppComponents.appUpdateManager().value

    override val updateDialogHost: UpdateDialogHost get() = AppComponents.updateDialogHost().value

    val deviceMemory: MemoryInfo get() = AppComponents.deviceMemory().value

    val launchExtrasHandler: LaunchExtrasHandler get() = AppComponents.launchExtrasHandler().value

    val consentStore: ConsentStore get() = AppComponents.consentStore().value

    // Ads.
    override fun logger(): Logger = logger

    // store returns the value of the adsLoaderRepository holder, so the member name differs from
    // the holder name.
    override val store: AdsLoaderRepository get() = AppComponents.adsLoaderRepository().value

    override val amazonAdLoader: AmazonAdLoader get() = AppComponents.amazonAdLoader().value

    // scope returns the AdEventHub from the adEventHub holder, not the coroutineScope member
    // above.
    override val scope: AdEventHub get() = AppComponents.adEventHub().value

    override val webLoader: AdBannerWebLoader get() = AppComponents.adBannerWebLoader().value

    // collectFlowCoroutine reads this manager's bannerEvents flow and hands each event to
    // BannerEventCollector.
    val adBannerManager: AdBannerManager get() = AppComponents.adBannerManager().value

    val interstitialAdController: InterstitialAdController get() = AppComponents.interstitialAdController().value

    val rewardedAd: RewardedAd get() = AppComponents.rewardedAd().value

    val adsState: AdsState get() = AppComponents.adsState().value

    val adsFocusTracker: AdsFocusTracker get() = AppComponents.adsFocusTracker().value

    // Unlike the holder-backed members, this calls SayKitCore.getConfig() on every read.
    val sayKitConfig: SayKitConfig get() = SayKitCore.getConfig()

    // Returns the AdsManager object directly, the same object that SdkAdsLambda gives.
    val adsManager: AdsManager get() = AdsManager

    /** Called with the host's application before anything else is read. */
    fun init(application: Application) {
        // Only stores the reference; no holder value is read or built here.
        AppComponents.application = application
    }
}
