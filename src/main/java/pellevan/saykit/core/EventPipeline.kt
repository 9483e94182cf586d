/*
 * Carries analytics events from creation to upload. EventFactory stamps an id and time, and
 * EventQueue holds the events in memory and mirrors them to events.json through EventStorage.
 * EventScheduler runs EventSender in a loop that posts batches and drops each one from the queue
 * once the server accepts it. Queue and storage methods are synchronized because adds, uploads and
 * saves run on different threads. SessionTracker keeps a separate session count in preferences.
 */
package pellevan.saykit.core

import com.google.gson.reflect.TypeToken
import java.io.File
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import kotlin.time.Duration.Companion.seconds

/** One event as queued, stored and uploaded; [id] and [ts] are given by [EventFactory]. */
internal data class AnalyticsEvent(
    val name: String, val param1: Int, val param2: Int, val param3: Int, val param4: Int,
    val extra: String?, val extra2: String?, val tag: String?, val connection: String?,
    val level: Int, val session: Int, val hard: Int, val soft: Int, val id: Int = 0, val ts: Int = 0,
)

internal class EventFactory {
    private val ids = EventIdGenerator()

    /**
     * Overwrites any id and ts in the draft; every other field is copied as given.
     */
    fun create(draft: AnalyticsEvent) = draft.copy(id = ids.nextEventId(draft.name), ts = Timestamps.now())
}

internal class EventValidator {
    fun isValid(event: AnalyticsEvent) = event.name.isNotBlank()
}

/** The events not yet uploaded, in events.json, so they survive a restart. */
internal class EventStorage {
    private val file get() = File(ServiceLocator.storageLocations.storageDir, "events.json")
    private val type = object : TypeToken<List<AnalyticsEvent>>() {}.type

    /**
     * A missing or unreadable file, bad JSON, or a null parse result all give an empty list.
     */
    fun load(): List<AnalyticsEvent> = runCatching {
        ServiceLocator.gson.fromJson<List<AnalyticsEvent>>(ServiceLocator.fileStorage.read(file), type)
    }.getOrNull() ?: emptyList()

    @Synchronized
    fun save(events: List<AnalyticsEvent>) = ServiceLocator.fileStorage.write(file, ServiceLocator.gson.toJson(events))
}

internal class EventQueue {
    private val events = ArrayList(ServiceLocator.eventStorage.load())
    /**
     * A one-at-a-time view of the IO dispatcher, so deferred saves run one after another.
     */
    private val writer = ServiceLocator.dispatchers.io().limitedParallelism(1)

    @Synchronized
    fun add(event: AnalyticsEvent, immediately: Boolean) {
        events += event
        // The oldest events go first when the device stays offline for long.
        if (events.size > MAX_EVENTS) events.removeAt(0)
        // A deferred save writes the list as it stands when the save runs, which may include later
        // events.
        if (immediately) save() else ServiceLocator.coroutineScope.launch(writer) { save() }
    }

    @Synchronized
    fun peek(count: Int): List<AnalyticsEvent> = events.take(count)

    @Synchronized
    fun remove(sent: List<AnalyticsEvent>) {
        // Matches by data-class equality, so any queued copy equal to a sent event is removed too.
        events.removeAll(sent.toSet())
        save()
    }

    @Synchronized
    fun save() = ServiceLocator.eventStorage.save(events.toList())

    private companion object {
        const val MAX_EVENTS = 2000
    }
}

/** Uploads the queue every [INTERVAL] and whenever woken, once started. */
internal class EventScheduler {
    private val wakeUp = Channel<Unit>(Channel.CONFLATED)
    private var job: Job? = null

    @Synchronized
    fun start() {
        // Calling start again does nothing, and the lock stops two threads from launching two
        // loops.
        if (job != null) return
        job = ServiceLocator.coroutineScope.launch(ServiceLocator.dispatchers.io()) {
            while (true) {
                ServiceLocator.eventSender.send()
                // Waits up to 15 s or until woken; the conflated channel folds many wake calls
                // into one extra round.
                withTimeoutOrNull(INTERVAL) { wakeUp.receive() }
            }
        }
    }

    fun wake() {
        wakeUp.trySend(Unit)
    }

    private companion object {
        val INTERVAL = 15.seconds
    }
}

/** Posts the queued events in batches as JSON; a batch leaves the queue only once the server took it. */
internal class EventSender {
    suspend fun send() {
        val queue = ServiceLocator.eventQueue
        while (true) {
            val batch = queue.peek(BATCH_SIZE)
            if (batch.isEmpty()) return
            val body = ServiceLocator.gson.toJson(mapOf(
                "app_key" to SayKitCore.getConfig().appKey,
                "idfv" to ServiceLocator.deviceIdManager.value.orEmpty(),
                "version" to SayKitCore.getAppInfo().version.name,
                "saykit" to 2023110200,
                "events" to batch,
            ))
            val (_, error) = HttpFetcher.post(URL, TIMEOUT, body)
            // The failed batch stays queued and is retried on the next round.
            if (error.isNotEmpty()) {
                AdsLogger.log("[EventSender] $error")
                return
            }
            // For example, 250 queued events go as 100, 100 and 50, and then the empty peek ends
            // send.
            queue.remove(batch)
        }
    }

    private companion object {
        const val URL = "https://live.analytics.example/live/events"
        const val TIMEOUT = 15
        const val BATCH_SIZE = 100
    }
}

/** Counts app sessions across restarts. */
internal class SessionTracker {
    /**
     * Read once at creation; start adds one and stores the new count.
     */
    var count = PrefsCache.getInt(KEY)
        private set

    fun start() {
        count++
        PrefsCache.putInt(KEY, count)
    }

    private companion object {
        const val KEY = "SAYKIT_SESSION_COUNT"
    }
}
