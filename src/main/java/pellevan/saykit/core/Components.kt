package pellevan.saykit.core

// Components that only the service container names so far; an area that gives one behaviour
// declares it in its own file instead.
internal class ConversionTracker
internal class UserStorage
internal class AdsConfig
internal class PurchaseTracker
internal class RemoteConfigLoader
internal class AnalyticsQueue
internal class RewardedAdsService
internal class ConsentManager
internal class InterstitialService
internal class EventLogger
internal class DeviceStorage
internal class GameSessionStore
internal class RemoteConfigStore
internal class TaskQueue
internal class AttributionService
internal class UserProfile
internal class ImpressionTracker
internal class ImpressionStore
internal class EventBuffer
internal class AdRevenueTracker
internal class RewardedAdsState
internal class SettingsRepository
internal class RemoteConfigParser
internal class ConsentStorage
internal class UserIdProvider
internal class AdsMediator
internal class CountryCodeProvider
internal class GameStateStore
internal class DeviceIdStorage
internal class GameEventTracker
internal class NotificationService
internal class VersionChecker
internal class LifecycleObserver
internal class AdvertisingIdStorage
internal class InstallStorage
internal class SegmentationService
internal class UserPropertiesStore
internal class PurchaseStorage
internal class BannerService
internal class ConsentFlow
internal class AdsInitializer

/** Reads storage.json and the preferences, off the main thread. */
internal fun SdkStartupWork() {
    // Both values are discarded; the reads only make storage and preferences load here, ahead of
    // later use.
    Storage.snapshot()
    PrefsCache.prefs
}

/** Shows the app-update popup once start-up is done. */
internal suspend fun DoneStartupWork() = ServiceLocator.appUpdateManager.showUpdatePopup()

/**
 * Finishing attribution is the one task this runs.
 */
internal object StartupTasks {
    suspend fun run() = AttributionManager.finish()
}
