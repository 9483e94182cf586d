/*
 * Holds the live-update state and turns server answers into events and commands. That state is an
 * enabled flag, a poll timer, the list of command hashes already seen, and the last ad price.
 * runInit restores the saved timer and hashes, waits until someone collects events, emits the
 * first TimerEvent and then makes a simple request. Later requests come through runTick and the
 * LiveUpdateAction extension, and both run a LiveUpdatesRequestJob. The companion functions are
 * the steps a job applies to a response, and jobs serialize on the shared Mutex.
 */
package pellevan.saykit.core

import kotlin.time.Duration
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.withContext

internal class LiveUpdatesInteractor(private val host: FlowHost):
    LiveUpdatesFlow, FlowHost by host {
    /**
     * Has no replay and no buffer: emit suspends until every subscriber has taken the value, and
     * with no subscribers the value is lost.
     */
    private val events: MutableSharedFlow<Any> = MutableSharedFlow()

    private var enabled: Boolean = true
    private var adConfig: AdConfig? = null
    /**
     * 15 seconds until saved data or a server config replaces it.
     */
    private var timer: Duration = 15.seconds
    private var hashes: List<String> = emptyList()

    private val lock: Mutex = Mutex()

    init {
        getLogger().log(
            "[LiveUpdates][Interactor] enabled=${enabled}, timer=${timer}, hashes=${hashes}"
        )
    }

    companion object {
        fun refreshHashes(interactor: LiveUpdatesInteractor) {
            // A null read leaves the defaults of enabled, 15s and no hashes in place.
            interactor.repository().readFromFile()?.let { data ->
                interactor.hashes = data.hashes()
                interactor.timer = data.config().timer().duration()
            }
        }

        fun sendHashes(interactor: LiveUpdatesInteractor) {
            // Saves the current timer and hashes, including any hashes added by processHashes in
            // the same response.
            interactor.repository().writeToFile(
                LiveUpdatesData(
                    LiveUpdatesData.Config(DurationValue(interactor.timer)),
                    interactor.hashes
                )
            )
        }

        suspend fun emitAdConfig(
            interactor: LiveUpdatesInteractor,
            adConfig: LiveUpdateResponse.AdTiming?
        ) {
            adConfig?.let {
                val minPlayingInterstitialInterval = adConfig.interstitialMinPlayingTime().duration()
                val timeout = adConfig.interstitialTimeout().duration()
                interactor.getLogger().log(
                    "[LiveUpdates][Interactor][adConfig] " +
                        "interstitialMinPlayingTime=$minPlayingInterstitialInterval, " +
                        "interstitialTimeout=$timeout"
                )
                interactor.events.emit(
                    InterstitialSkipParams(minPlayingInterstitialInterval, timeout)
                )
            }
        }

        suspend fun emitTimerTick(interactor: LiveUpdatesInteractor) {
            // A tick carries zero when disabled or when the timer is not positive; for example,
            // enabled with 30s emits 30s, and disabled with 30s emits zero.
            val timer = if (interactor.enabled && interactor.timer > Duration.ZERO) {
                interactor.timer
            } else {
                Duration.ZERO
            }
            interactor.events.emit(TimerEvent(timer))
        }

        fun processHashes(interactor: LiveUpdatesInteractor, hashes: List<LiveUpdates.Command>) {
            // Only unseen hashes are sent. The list grows after each send, so with known [a] and a
            // response of [a, b, b], only the first b is sent.
            hashes.forEach { hash ->
                if (!interactor.hashes.contains(hash.hash())) {
                    interactor.commandSender().send(hash)
                    interactor.hashes = interactor.hashes + hash.hash()
                }
            }
        }

        suspend fun applyConfig(interactor: LiveUpdatesInteractor, config: LiveUpdateResponse.Config?) {
            config?.let {
                // A null config changes nothing and emits no tick; otherwise both fields are
                // replaced before the new tick.
                interactor.enabled = config.enabled()
                interactor.timer = config.timer().duration()
                interactor.getLogger().log(
                    "[LiveUpdates][Interactor][config] enabled=${interactor.enabled}, timer=${interactor.timer}"
                )
                emitTimerTick(interactor)
            }
        }
    }

    // Start, off the caller's thread: the saved timer and hashes first, then the server's answer.
    // The first tick waits for the manager's collector, since events drops what nobody takes.
    override suspend fun runInit() = withContext(Dispatchers.IO) {
        refreshHashes(this@LiveUpdatesInteractor)
        // Suspends until at least one collector is subscribed, so the first tick is not lost.
        events.subscriptionCount.first { it > 0 }
        emitTimerTick(this@LiveUpdatesInteractor)
        LiveUpdatesRequestJob(this@LiveUpdatesInteractor, SimpleRequest).run()
    }

    /**
     * Dispatches through the action; for a LiveUpdateAction, the extension below runs a request
     * job with its request.
     */
    override suspend fun runTick(action: TickAction) = action.execute()

    override suspend fun LiveUpdateAction.execute() = LiveUpdatesRequestJob(this@LiveUpdatesInteractor, request).run()

    fun getLock() = lock

    fun isEnabled() = enabled

    fun getAdConfig() = adConfig

    fun setAdConfig(config: AdConfig) {
        adConfig = config
    }

    fun getTimer() = timer

    fun getHashes() = hashes

    fun getEvents() = events
}
