/*
 * Keeps one Lazy holder per shared SDK component for the service container (ServiceLocator) to
 * hand out. A holder runs its initializer on the first read of value and returns that same
 * instance from then on. Kotlin's lazy uses synchronized mode by default, so concurrent first
 * reads still build only one instance. A holder built from other holders reads their value, so one
 * first read can create a chain: consentDialog, for example, creates consentView first. The
 * Lazy.invoke operator returns the holder itself, not its value.
 */
package pellevan.saykit.core

import android.app.Application
import pellevan.shared.common.Md5Generator

/** Reads a holder as `AppComponents.x()`: the Lazy itself, whose value is the shared instance. */
internal operator fun <T> Lazy<T>.invoke() = this

/**
 * The lazily created instances the service container ([ServiceLocator]) hands out, each built on
 * first use by its factory and shared from then on. [application] is set by ServiceLocator.init.
 */
internal object AppComponents {
    /**
     * Reading it before ServiceLocator.init assigns it throws
     * UninitializedPropertyAccessException; unlike the others it is not a Lazy, so no initializer
     * fills it in.
     */
    lateinit var application: Application
    val applicationContext = lazy(ContextServiceProvider)

    // The core's shared helpers.
    val coroutineScope = lazy(CoroutineScopeFactory)
    val dispatchers = lazy(DispatchersProviderLambda)
    val eventDispatcher = lazy(EventDispatcherLambda)
    val errorReporter = lazy(ErrorReporterProvider)
    /**
     * Typed as Logger so callers see only the interface; the value is the AdsLogger object, which
     * launchExtrasHandler also receives through logger.value.
     */
    val logger = lazy<Logger> { AdsLogger }
    val jsonSerializer = lazy { JsonSerializer }
    /**
     * The Gson instance JsonSerializer holds, so gson and jsonSerializer share one configuration.
     */
    val gson = lazy { JsonSerializer.gson }
    val sharedJsonManager = lazy(JsonManagerProvider)
    val httpClient = lazy(ClientFactoryLambda)
    val storageLocations = lazy(StorageFactory)
    val fileStorage = lazy(StorageLambda)
    val sharedPreferences = lazy(PreferencesFactory)

    // Shared platform pieces.
    val appInfo = lazy(AppInfoFactory)
    val settingsProperty = lazy(SettingsPropertyProvider)
    val systemInfo = lazy(SystemInfoProvider)
    val advertisingClient = lazy(AdvertisingClientProvider)
    /**
     * The initializer is AdvertisingIdManagerProvider.instance itself, read when AppComponents is
     * created; the function it gives runs only on the first read of the holder.
     */
    val advertisingIdManager = lazy(AdvertisingIdManagerProvider.instance)
    val deviceIdManager = lazy(DeviceIdFactory)
    val idGenerator = lazy(LazyIdServiceProvider)
    val md5Generator = lazy { Md5Generator() }
    val currentDateTime = lazy(provideCurrentDateTime)
    val currentDuration = lazy(provideCurrentDuration)
    val dateTimeFormatter = lazy(DateTimeFormatterProvider)
    val timeDiffer = lazy(TimeProviderFactory)

    // Components of the areas.
    val sessionTracker = lazy { SessionTracker() }
    val conversionTracker = lazy { ConversionTracker() }
    val userStorage = lazy(UserStorageLambda)
    val adsConfig = lazy { AdsConfig() }
    val purchaseTracker = lazy { PurchaseTracker() }
    val levelTracker = lazy { LevelTracker() }
    val remoteConfigLoader = lazy { RemoteConfigLoader() }
    val analyticsQueue = lazy { AnalyticsQueue() }
    val rewardedAdsService = lazy { RewardedAdsService() }
    val consentManager = lazy { ConsentManager() }
    val interstitialService = lazy { InterstitialService() }
    val eventLogger = lazy { EventLogger() }
    val deviceStorage = lazy(KeyValueStorageFactory)
    val gameSessionStore = lazy { GameSessionStore() }
    val installTracker = lazy { InstallTracker() }
    val remoteConfigStore = lazy { RemoteConfigStore() }
    val crashReporter = lazy { CrashReporter() }
    val taskQueue = lazy { TaskQueue() }
    val attributionService = lazy { AttributionService() }
    val userProfile = lazy(UserProfileProvider)
    val impressionTracker = lazy { ImpressionTracker() }
    val impressionStore = lazy { ImpressionStore() }
    val eventBuffer = lazy { EventBuffer() }
    val eventSender = lazy { EventSender() }
    val adRevenueTracker = lazy { AdRevenueTracker() }
    val eventFactory = lazy { EventFactoryLambda() }
    /**
     * Building EventQueue loads events.json through ServiceLocator.eventStorage and reads the
     * dispatchers, so the first read does file work on the calling thread.
     */
    val eventQueue = lazy { EventQueue() }
    val rewardedAdsState = lazy { RewardedAdsState() }
    val eventStorage = lazy { EventStorageLambda() }
    val settingsRepository = lazy { SettingsRepository() }
    val deviceInfo = lazy { DeviceInfoProviderFactory() }
    val remoteConfigParser = lazy { RemoteConfigParser() }
    val consentStorage = lazy { ConsentStorage() }
    val userIdProvider = lazy(UserIdProviderLambda)
    val adsMediator = lazy { AdsMediator() }
    val countryCode = lazy { CountryCodeProvider() }
    val gameStateStore = lazy { GameStateStore() }
    val eventScheduler = lazy { EventSchedulerLambda() }
    val deviceIdStorage = lazy { DeviceIdStorage() }
    val gameEventTracker = lazy { GameEventTracker() }
    val notificationService = lazy { NotificationService() }
    val versionChecker = lazy { VersionChecker() }
    val lifecycleObserver = lazy(LifecycleMonitorFactory)
    val advertisingIdStorage = lazy { AdvertisingIdStorage() }
    val installStorage = lazy { InstallStorage() }
    val segmentationService = lazy { SegmentationService() }
    val userPropertiesStore = lazy(UserPropertiesStoreLambda)
    val purchaseStorage = lazy { PurchaseStorage() }
    val bannerService = lazy { BannerService() }
    val eventValidator = lazy { EventValidatorLambda() }
    val consentFlow = lazy { ConsentFlow() }
    val adsInitializer = lazy { AdsInitializer() }

    // Consent, review and update, device.
    val consentView = lazy<ConsentView> { ConsentDialog() }
    /**
     * consentDialog and oldConsentDialog wrap the same ConsentView instance from consentView, and
     * reading either one creates it.
     */
    val consentDialog = lazy { NativeConsentLauncher(consentView.value) }
    val oldConsentDialog = lazy { UnityConsentLauncher(consentView.value) }
    val browserOpener = lazy(PrivacyPoliciesProvider)
    /**
     * RateAppManager, InAppReviewManager and AppUpdateManager each get ServiceLocator itself as
     * their dependency object.
     */
    val rateAppManager = lazy { RateAppManager(ServiceLocator) }
    val inAppReviewManager = lazy { InAppReviewManager(ServiceLocator) }
    val appUpdateManager = lazy { AppUpdateManager(ServiceLocator) }
    val updateDialogHost = lazy { UpdateDialogHost() }
    /**
     * MemoryInfoFactory receives ServiceLocator as AppInfo.Dependencies; MemoryInfo keeps only its
     * context and asks the system for memory again on each call.
     */
    val deviceMemory = lazy { MemoryInfoFactory.create(ServiceLocator) }
    val launchExtrasHandler = lazy { LaunchExtrasHandler(logger.value) }
    val consentStore = lazy { ConsentStore() }

    // Remote config, live updates, localization, catalogue.
    val remoteConfig = lazy { RemoteConfigManager }
    /**
     * AssetReader holds applicationContext.value, so reading assets first creates
     * applicationContext.
     */
    val assets = lazy { AssetReader(applicationContext.value) }
    val urlBuilder = lazy { UrlBuilder() }
    /**
     * The provider object is made only once, inside this initializer, and only its manager is
     * kept.
     */
    val liveUpdateManager = lazy { LiveUpdateFacadeProvider().manager }
    /**
     * The cast gives the holder the type LocaleProvider.
     */
    val languageHolder = lazy { LocaleProviderFactory() as LocaleProvider }
    val localizationProvider = lazy<LocalizationProvider> { Localizer(ServiceLocator) }
    val catalogueManager = lazy { SayCatalogueManager(ServiceLocator) }
    val memoryTracker = lazy { MemoryTracker() }

    // Ads.
    val amazonAdLoader = lazy(AmazonAdLoaderLambda)
    val adsLoaderRepository = lazy(AdsLoaderRepositoryLambda)
    val adEventHub = lazy { AdEventHub(ServiceLocator) }
    val adBannerWebLoader = lazy { AdBannerWebLoader(ServiceLocator) }
    val adBannerManager = lazy { AdBannerManager(ServiceLocator) }
    val interstitialAdController = lazy { InterstitialAdController(ServiceLocator) }
    val rewardedAd = lazy { RewardedAd(ServiceLocator) }
    val adsState = lazy { AdsState() }
    /**
     * Takes the logger through ServiceLocator.logger rather than through logger.value.
     */
    val adsFocusTracker = lazy { AdsFocusTracker(ServiceLocator.logger) }
}
