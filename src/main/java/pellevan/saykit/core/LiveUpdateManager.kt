/*
 * Reacts to ad impressions, purchases, interstitial loads and timer ticks by launching live-update
 * flows, and keeps the interstitial playing-time limits those flows send back. The enabled flag is
 * read once from remote config. When it is false, no collectors start and the instance entry
 * points other than getPlayingTime do nothing. Game events launch on the logic dispatcher, while
 * the config and remote collectors start on the default dispatcher at construction. playingTime is
 * read and replaced only under lock, by onEvent and resetMinPlayingTime.
 */
package pellevan.saykit.core

import kotlin.time.Duration
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class LiveUpdateManager internal constructor(
    private val delegate: LiveUpdateDependencies
) : LiveUpdateDependencies by delegate {
    private val lock = Any()
    private val enabled = !remoteConfigManager.instance.runtime.disable_cv_manager.parseBoolean()
    /**
     * Starts with a zero minimum, so resetMinPlayingTime passes at any non-negative playing time
     * until an InterstitialSkipParams event arrives.
     */
    private var playingTime: PlayingTimeState = PlayingTimeState(Duration.ZERO, Duration.ZERO, 0)

    init {
        delegate.logger.info("[LiveUpdates][Manager] enabled=$enabled")
        if (enabled) {
            coroutineScope.launch(dispatchers.default()) {
                collectConfig(this@LiveUpdateManager)
            }
            coroutineScope.launch(dispatchers.default()) {
                collectRemote(this@LiveUpdateManager)
            }
        }
    }

    fun onAdImpression() {
        if (!enabled) return
        delegate.logger.info("[LiveUpdates][Manager][adImpression]")
        val action = ImpressionAction()
        coroutineScope.launch(dispatchers.logic()) {
            runAdImpression(this@LiveUpdateManager, action)
        }
    }

    fun onInAppPurchase() {
        if (!enabled) return
        delegate.logger.info("[LiveUpdates][Manager][inAppPurchase]")
        val action = PurchaseAction()
        coroutineScope.launch(dispatchers.logic()) {
            runInAppPurchase(this@LiveUpdateManager, action)
        }
    }

    fun resetMinPlayingTime() {
        if (!enabled) return
        // Clears only the minimum once the tracker has reached it and keeps showTimeout. With a 30
        // s minimum, 45 s played resets it, while 10 s leaves it unchanged.
        synchronized(lock) {
            val playingTime = playingTime
            if (delegate.playbackTracker.getPlayingTime() >= playingTime.minPlayingTime) {
                delegate.logger.info("[LiveUpdates][Manager][resetMinPlayingTime]")
                this.playingTime = PlayingTimeState(Duration.ZERO, playingTime.showTimeout, 0)
            }
        }
    }

    fun onInterstitialLoaded(network: String, cpm: Double) {
        if (!enabled) return
        delegate.logger.info("[LiveUpdates][Manager][interstitialLoaded] network=${network}, cpm=${cpm}")
        val action = InterstitialLoadedAction(network, cpm)
        coroutineScope.launch(dispatchers.logic()) {
            runInterstitialLoaded(this@LiveUpdateManager, action)
        }
    }

    suspend fun init() {
        if (!enabled) return
        delegate.logger.info("[LiveUpdates][Manager][init]")
        val flowProvider = delegate.flowProvider
        // NonCancellable lets the init flow finish even if the calling coroutine is cancelled
        // midway.
        withContext(NonCancellable) {
            flowProvider.runInit()
        }
    }

    fun getPlayingTime(): PlayingTimeState {
        synchronized(lock) {
            return playingTime
        }
    }

    companion object {
        fun onEvent(manager: LiveUpdateManager, event: LiveUpdateEvent) {
            // Skip params replace the whole state and set its counter to 0. Timer events start the
            // timer while still holding the lock. Other events are ignored.
            synchronized(manager.lock) {
                if (event is InterstitialSkipParams) {
                    val (minPlayingTime, showTimeout) = event
                    manager.logger.info("[LiveUpdates][Manager][onEvent][InterstitialSkipParams] minPlayingTime=${minPlayingTime}, showTimeout=${showTimeout}")
                    manager.playingTime = PlayingTimeState(minPlayingTime, showTimeout, 0)
                } else if (event is TimerEvent) {
                    val (time) = event
                    manager.logger.info("[LiveUpdates][Manager][onEvent][Timer] time=${time}")
                    manager.liveUpdatesTimer.startTimer(time)
                }
            }
        }

        /**
         * Unlike the instance entry points, this does not check enabled.
         */
        suspend fun onTick(manager: LiveUpdateManager) {
            manager.logger.info("[LiveUpdates][Manager][onTick]")
            val action = TickAction()
            val flowProvider = manager.flowProvider
            withContext(NonCancellable) {
                flowProvider.runTick(action)
            }
        }
    }
}
