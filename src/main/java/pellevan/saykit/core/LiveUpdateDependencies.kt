/*
 * Declares narrow dependency views for the live-update parts and one facade that satisfies all of
 * them by forwarding to the service container and to singletons. LiveUpdateFacade lazily builds
 * the timer, interactor, repository, command sender and manager. Each part gets either the facade
 * itself or its private FlowHost as its view of the SDK. Extension functions on AnalyticsLogger
 * adapt command calls to Facebook and Firebase event logging. PlaybackTracker measures elapsed
 * play time.
 */
package pellevan.saykit.core

import android.content.Context
import android.os.Bundle
import android.os.SystemClock
import com.facebook.appevents.AppEventsLogger
import kotlinx.coroutines.CoroutineScope
import kotlin.time.Duration
import kotlin.time.Duration.Companion.milliseconds

/** What LiveUpdateManager works with. */
interface LiveUpdateDependencies {
    val remoteConfigManager: RemoteConfigManager
    val logger: Logger
    val coroutineScope: CoroutineScope
    val dispatchers: AppDispatchers
    val playbackTracker: PlaybackTracker
    val flowProvider: LiveUpdatesFlow
    val liveUpdatesTimer: LiveUpdatesTimer

    /**
     * These functions return the same objects as the properties above: configSource gives the
     * timer, while flowProvider and remoteSource both give the interactor.
     */
    fun flowProvider() = flowProvider
    fun configSource() = liveUpdatesTimer
    fun remoteSource() = flowProvider
}

interface LiveUpdatesDependencies {
    fun logger(): Logger
    fun dispatchers(): AppDispatchers
}

/** The live-update state machine as its callers see it. */
interface LiveUpdatesFlow {
    suspend fun runInit()
    suspend fun runTick(action: TickAction)
    suspend fun LiveUpdateAction.execute()
}

internal interface FlowHost {
    fun getLogger(): Logger
    fun repository(): LiveUpdatesRepository
    fun commandSender(): CommandSender
}

internal interface CommandSender {
    fun send(update: LiveUpdates.Command)
}

internal interface LiveUpdatesDeps {
    val storageLocations: StorageLocations
    val logger: Logger
    val jsonSerializer: JsonSerializer
    val urlBuilder: UrlBuilder
    val fileStorage: FileStorage
    val httpClient: HttpClient
    val analytics: Analytics
    val errorReporter: ErrorReporter
}

internal interface CommandContext {
    val facebookEvents: AnalyticsLogger
    val events: AnalyticsLogger
    val logger: Logger
    val analytics: Analytics
}

internal typealias NetworkException = java.io.IOException

// The Facebook and Firebase calls of the live-update commands.
internal fun AnalyticsLogger.logEvent(name: String, valueToSum: Double, params: Bundle?) =
    logFacebookEvent(name, valueToSum.toFloat(), params ?: Bundle())

/**
 * Flushes only once isFacebookInitialized reports true, and each call creates a new
 * AppEventsLogger on the container's context.
 */
internal fun AnalyticsLogger.flush() {
    if (isFacebookInitialized()) AppEventsLogger.newLogger(ServiceLocator.context).flush()
}

/**
 * A null params map reaches trackEvent as a null Bundle, not an empty one, unlike logEvent, which
 * substitutes an empty Bundle.
 */
internal fun AnalyticsLogger.send(name: String, params: EventDictionary?) = trackEvent(name, params?.toBundle())

/** The time played in this run of the app; the server's minimum play time is measured against it. */
object PlaybackTracker {
    // Captured when the object is first initialized, so play time counts from the first access of
    // PlaybackTracker in this process, not from launch. elapsedRealtime keeps running through deep
    // sleep, so screen-off time is included.
    private val start = SystemClock.elapsedRealtime()

    fun getPlayingTime(): Duration = (SystemClock.elapsedRealtime() - start).milliseconds
}

/** Builds the live-update parts and hands each what it needs from the container. */
internal class LiveUpdateFacade :
    LiveUpdateDependencies, LiveUpdatesDependencies, LiveUpdatesDeps, CommandContext {
    override val remoteConfigManager get() = RemoteConfigManager
    override val logger: Logger get() = AdsLogger
    override val coroutineScope get() = ServiceLocator.coroutineScope
    override val dispatchers get() = ServiceLocator.dispatchers
    override val playbackTracker get() = PlaybackTracker
    /**
     * Built on first use, and each call after that returns the same LiveUpdatesTimer.
     */
    override val liveUpdatesTimer by lazy { LiveUpdatesTimer(this) }
    /**
     * Must stay lazy: flowHost is initialized further down, so an eager initializer here would
     * read it before it has been assigned.
     */
    override val flowProvider: LiveUpdatesFlow by lazy { LiveUpdatesInteractor(flowHost) }
    override fun logger() = logger
    override fun dispatchers() = dispatchers
    override val storageLocations get() = ServiceLocator.storageLocations
    override val jsonSerializer get() = JsonSerializer
    override val urlBuilder get() = ServiceLocator.urlBuilder
    override val fileStorage get() = ServiceLocator.fileStorage
    override val httpClient get() = ServiceLocator.httpClient
    override val analytics get() = AdsAnalytics
    override val errorReporter get() = ServiceLocator.errorReporter
    override val facebookEvents get() = AnalyticsLogger
    override val events get() = AnalyticsLogger

    private val repository by lazy { LiveUpdatesRepository(this) }
    private val sender by lazy { LiveUpdatesCommandSender(this) }
    /**
     * Gives the interactor only the logger, the repository and the sender, each resolved when
     * called, so the lazy repository and sender are built on the first call rather than here.
     */
    private val flowHost = object : FlowHost {
        override fun getLogger() = logger
        override fun repository() = repository
        override fun commandSender() = sender
    }
    /**
     * The manager receives the whole facade as its LiveUpdateDependencies.
     */
    val manager by lazy { LiveUpdateManager(this) }
}

internal object LiveUpdateFacadeFactory {
    /**
     * The context is ignored, and every call returns a new facade with its own lazily built parts.
     */
    fun create(@Suppress("UNUSED_PARAMETER") context: Context) = LiveUpdateFacade()
}
