/*
 * Declares, for each component, the narrow set of shared objects it may take from the service
 * container. The members form a wiring graph. StartupDependencies reaches adsInitializer,
 * AdsInitializerDependencies reaches adsMediator, and AdsMediatorDependencies reaches the banner,
 * interstitial and rewarded services. Interfaces with no members carry no objects and only give a
 * component a type to ask for.
 */
package pellevan.saykit.core

import android.app.Application
import com.google.gson.Gson
import kotlinx.coroutines.CoroutineScope
import pellevan.shared.common.CurrentDateTime
import pellevan.shared.common.IdGenerator
import pellevan.shared.common.Md5Generator
import pellevan.shared.manager.JsonManager
import pellevan.shared.platform.SystemInfo

// What each component takes from the service container (ServiceLocator implements them all).
internal interface StartupDependencies {
    /**
     * The only interface here that asks for the Application itself rather than a Context.
     */
    val application: Application
    val coroutineScope: CoroutineScope
    val dispatchers: AppDispatchers
    val adsInitializer: AdsInitializer
}
internal interface AdsInitializerDependencies {
    val adsMediator: AdsMediator
    val adsConfig: AdsConfig
}
internal interface AdsMediatorDependencies {
    val bannerService: BannerService
    val interstitialService: InterstitialService
    val rewardedAdsService: RewardedAdsService
}
internal interface BannerServiceDependencies {
    val adRevenueTracker: AdRevenueTracker
}
internal interface AdsConfigDependencies {
    val remoteConfigStore: RemoteConfigStore
}
internal interface InterstitialServiceDependencies {
    val impressionTracker: ImpressionTracker
}
internal interface RewardedAdsServiceDependencies {
    val rewardedAdsState: RewardedAdsState
}
/**
 * No members, so a component typed by one of these reads nothing through it.
 */
internal interface RewardedFlowDependencies
internal interface RewardDependencies
internal interface RewardedAdsStateDependencies
internal interface AnalyticsQueueDependencies {
    val eventQueue: EventQueue
    val eventBuffer: EventBuffer
}
/**
 * The upload side: the queue, the persisted events and the scheduler that calls the sender in a
 * loop.
 */
internal interface EventSenderDependencies {
    val analyticsQueue: AnalyticsQueue
    val eventStorage: EventStorage
    val eventScheduler: EventScheduler
}
internal interface EventQueueDependencies {
    val eventValidator: EventValidator
}
internal interface EventFactoryDependencies {
    val idGenerator: IdGenerator
    val currentDateTime: CurrentDateTime
    val userProfile: UserProfile
    val deviceInfo: DeviceInfo
}
internal interface EventUploaderDependencies {
    val gson: Gson
    val eventSender: EventSender
}
internal interface EventMapperDependencies {
    val eventFactory: EventFactory
}
internal interface EventStorageDependencies {
    val deviceStorage: DeviceStorage
}
internal interface EventBufferDependencies
internal interface EventFilterDependencies
/**
 * Errors chain from the error reporter to the crash reporter, and from there to the task queue.
 */
internal interface ErrorReporterDependencies {
    val crashReporter: CrashReporter
}
internal interface ErrorHandlerDependencies {
    val errorReporter: ErrorReporter
    val eventLogger: EventLogger
}
internal interface CrashReporterDependencies {
    val taskQueue: TaskQueue
}
/**
 * The game progress interface sits above the level and session trackers, and level tracking adds
 * the game state store and game event tracker.
 */
internal interface SessionTrackerDependencies {
    val gameSessionStore: GameSessionStore
}
internal interface LevelTrackerDependencies {
    val gameStateStore: GameStateStore
    val gameEventTracker: GameEventTracker
}
internal interface GameProgressDependencies {
    val levelTracker: LevelTracker
    val sessionTracker: SessionTracker
}
internal interface GameStateStoreDependencies
internal interface GameSessionStoreDependencies
internal interface ImpressionTrackerDependencies {
    val impressionStore: ImpressionStore
}
internal interface ImpressionStoreDependencies
internal interface InstallTrackerDependencies {
    val installStorage: InstallStorage
}
/**
 * AttributionServiceDependencies lists conversionTracker and ConversionTrackerDependencies lists
 * attributionService, so neither side may read the other while it is being built.
 */
internal interface AttributionServiceDependencies {
    val installTracker: InstallTracker
    val conversionTracker: ConversionTracker
}
internal interface ConversionTrackerDependencies {
    val purchaseTracker: PurchaseTracker
    val attributionService: AttributionService
}
internal interface PurchaseTrackerDependencies {
    val purchaseStorage: PurchaseStorage
}
internal interface PurchaseValidatorDependencies
internal interface PurchaseStorageDependencies
internal interface ConsentManagerDependencies {
    val consentStorage: ConsentStorage
    val consentFlow: ConsentFlow
}
internal interface ConsentFlowDependencies {
    val countryCode: CountryCodeProvider
}
internal interface ConsentUiDependencies
internal interface ConsentDialogDependencies {
    val consentManager: ConsentManager
}
internal interface PrivacyDependencies
internal interface CountryCodeProviderDependencies
/**
 * Device facts combine the shared SystemInfo with the stored device id.
 */
internal interface DeviceInfoDependencies {
    val systemInfo: SystemInfo
    val deviceIdStorage: DeviceIdStorage
}
internal interface DeviceIdStorageDependencies
internal interface AdvertisingIdStorageDependencies
/**
 * Device storage depends on the advertising id storage, not the other way round.
 */
internal interface DeviceStorageDependencies {
    val advertisingIdStorage: AdvertisingIdStorage
}
/**
 * Remote config goes from the store to the loader, then to the parser and the settings repository,
 * which in turn reaches the shared JsonManager.
 */
internal interface RemoteConfigLoaderDependencies {
    val remoteConfigParser: RemoteConfigParser
    val settingsRepository: SettingsRepository
}
internal interface RemoteConfigStoreDependencies {
    val remoteConfigLoader: RemoteConfigLoader
}
internal interface RemoteConfigCacheDependencies
internal interface SettingsRepositoryDependencies {
    val sharedJsonManager: JsonManager
}
/**
 * The user profile depends on user storage, which in turn depends on the user id provider and the
 * properties store.
 */
internal interface UserStorageDependencies {
    val userIdProvider: UserIdProvider
    val userPropertiesStore: UserPropertiesStore
}
internal interface UserProfileDependencies {
    val userStorage: UserStorage
    val segmentationService: SegmentationService
}
internal interface UserPropertiesStoreDependencies
internal interface LaunchDependencies {
    val lifecycleObserver: LifecycleObserver
    val eventDispatcher: EventDispatcher
}
internal interface LifecycleObserverDependencies
internal interface MessagingDependencies {
    val notificationService: NotificationService
}
internal interface NotificationServiceDependencies
internal interface PermissionDependencies
internal interface UpdateDependencies {
    val versionChecker: VersionChecker
}
internal interface VersionCheckerDependencies
internal interface InAppReviewDependencies {
    /**
     * The only interface here that asks for an Android Context; it is fully qualified because
     * Context is not imported.
     */
    val context: android.content.Context
}
/**
 * Supplies the md5 generator, the same type AppComponents.md5Generator holds.
 */
internal interface StorageDependencies {
    val md5Generator: Md5Generator
}
internal interface TaskQueueDependencies
