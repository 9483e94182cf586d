/*
 * Produces a stream of banner views into a ProducerScope by loading a native ad and a web ad side
 * by side, each retried through loadWithBackoff until it arrives. The loaders write into shared
 * nullable slots. While the banner is visible, chooseBestBanner reads those slots, takes the
 * higher-revenue ad and restarts the loader for the kind it used. runBannerPipeline sends the
 * chosen view, tracks it, waits for a refresh timeout or a refresh request, then calls itself. It
 * starts the previous banner's lazy cleanup only once the next ad has been chosen.
 */
package pellevan.saykit.core

import android.view.View

import com.applovin.mediation.MaxAdFormat
import com.applovin.sdk.AppLovinSdk

import kotlin.math.pow
import kotlin.time.Duration.Companion.seconds

import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.merge
import kotlinx.coroutines.launch

internal class BannerPipelineProducer(
    private val manager: AdBannerManager,
    private val adFormat: MaxAdFormat,
    private val sdk: AppLovinSdk,
    private val adUnitId: String
) {

    companion object {
        // Retries the load with a growing delay (2, 4, 8, 16 seconds, then 16 each time) until an ad arrives.
        suspend fun loadWithBackoff(manager: AdBannerManager, load: suspend () -> BannerAd?): BannerAd {
            // The level is raised before each wait, so the first failed load waits 2^1 = 2 seconds
            // rather than 1, and the cap of 4 holds every later wait at 16 seconds.
            var backoffLevel = 0
            var ad: BannerAd?

            while (true) {
                ad = load()
                if (ad != null) {
                    manager.logger.info("[AdBannerManager][load] type=${ad.type}, network=${ad.info.networkName}, revenue=${ad.info.revenue}")
                    return ad
                }

                backoffLevel = (backoffLevel + 1).coerceAtMost(4)
                val backoff = 2.0.pow(backoffLevel).toInt().seconds
                delay(backoff)
            }
        }
    }

    suspend fun ProducerScope<View>.produce() {
        // Emits once and completes, so its first() in the wait below returns at once and the
        // visibility wait is what gates each choice.
        val readyFlow = flow { emit(Unit) }

        val adsSettings = manager.settings.getConfig().ads_settings

        val nativeAttempts = adsSettings.native_attempts
        val bannerAttempts = adsSettings.banner_attempts

        // Timeouts below MinRefreshDuration are raised to it after a warning is logged and sent as
        // an sk_warning event; they are vars only for this clamp.
        var nativeRefreshTimeout = adsSettings.native_refresh_timeout.seconds
        var bannerRefreshTimeout = adsSettings.banner_refresh_timeout.seconds

        if (nativeRefreshTimeout < MinRefreshDuration) {
            "[AdBannerManager] refreshTimeoutNative=$nativeRefreshTimeout".apply {
                manager.logger.warning(this)
                manager.tracker.trackEvent("sk_warning", extra = this)
            }

            nativeRefreshTimeout = MinRefreshDuration
        }

        if (bannerRefreshTimeout < MinRefreshDuration) {
            "[AdBannerManager] refreshTimeoutWeb=$bannerRefreshTimeout".apply {
                manager.logger.warning(this)
                manager.tracker.trackEvent("sk_warning", extra = this)
            }

            bannerRefreshTimeout = MinRefreshDuration
        }

        // Each counter counts choices made while both kinds were loaded and the other kind won; it
        // resets when its own kind is chosen or force-reloaded.
        var nativeAttemptCount = 0
        var webAttemptCount = 0
        // Slots shared with the loader coroutines: null means no ad of that kind is ready, and a
        // loaded ad stays here until chosen or replaced.
        var nativeAd: NativeAd? = null
        var webAd: WebAd? = null

        launch {
            nativeAd = loadWithBackoff(manager) { manager.loadNativeAd(adFormat) } as NativeAd
        }

        launch {
            webAd = loadWithBackoff(manager) { manager.loadWebAd(sdk, adFormat, adUnitId) } as WebAd
        }

        // Waits until a banner may be shown, then takes the loaded ad with the higher revenue,
        // starts loading its replacement and, after enough wins of one kind, reloads the other.
        suspend fun chooseBestBanner(): BannerAd {
            while (true) {
                awaitAll(
                    async { manager.awaitBannerVisible() },
                    async { readyFlow.first() }
                )

                // Reads each slot once into locals so the comparison and the returned ad use the
                // same pair even if a loader writes a slot afterwards.
                val native = nativeAd
                val web = webAd
                val chosen: BannerAd? = if (native != null && web != null) {
                    // Equal revenue falls to the else branch, so a tie picks the web ad.
                    if (native.info.revenue > web.info.revenue) {
                        manager.logger.info("[AdBannerManager][choose] type=native, network=${native.info.networkName}, revenue=${native.info.revenue}")
                        nativeAd = null
                        nativeAttemptCount = 0
                        launch {
                            nativeAd = loadWithBackoff(manager) { manager.loadNativeAd(adFormat) } as NativeAd
                        }
                        // With bannerAttempts = 3, a web ad that has lost three comparisons since
                        // web was last chosen is destroyed on the main dispatcher and loaded
                        // fresh; a value of 0 or less turns this off.
                        if (bannerAttempts > 0 && ++webAttemptCount >= bannerAttempts) {
                            webAd = null
                            manager.logger.info("[AdBannerManager][reloadWeb]")
                            launch(manager.dispatchers.main()) { web.destroy() }
                            webAttemptCount = 0
                            launch {
                                webAd = loadWithBackoff(manager) { manager.loadWebAd(sdk, adFormat, adUnitId) } as WebAd
                            }
                        }
                        native
                    } else {
                        manager.logger.info("[AdBannerManager][choose] type=banner, network=${web.info.networkName}, revenue=${web.info.revenue}")
                        webAd = null
                        webAttemptCount = 0
                        launch {
                            webAd = loadWithBackoff(manager) { manager.loadWebAd(sdk, adFormat, adUnitId) } as WebAd
                        }
                        if (nativeAttempts > 0 && ++nativeAttemptCount >= nativeAttempts) {
                            nativeAd = null
                            manager.logger.info("[AdBannerManager][reloadNative]")
                            launch(manager.dispatchers.main()) { native.destroy() }
                            nativeAttemptCount = 0
                            launch {
                                nativeAd = loadWithBackoff(manager) { manager.loadNativeAd(adFormat) } as NativeAd
                            }
                        }
                        web
                    }
                } else if (native != null) {
                    manager.logger.info("[AdBannerManager][choose] type=native, network=${native.info.networkName}, revenue=${native.info.revenue}")
                    nativeAd = null
                    nativeAttemptCount = 0
                    launch {
                        nativeAd = loadWithBackoff(manager) { manager.loadNativeAd(adFormat) } as NativeAd
                    }
                    native
                } else if (web != null) {
                    manager.logger.info("[AdBannerManager][choose] type=banner, network=${web.info.networkName}, revenue=${web.info.revenue}")
                    webAd = null
                    webAttemptCount = 0
                    launch {
                        webAd = loadWithBackoff(manager) { manager.loadWebAd(sdk, adFormat, adUnitId) } as WebAd
                    }
                    web
                } else {
                    null
                }

                if (chosen != null) {
                    return chosen
                }

                // Neither ad is ready yet, so the loop waits a second and then waits for
                // visibility again before rechecking.
                delay(1.seconds)
            }
        }

        // Shows one banner, keeps it until its refresh timeout passes or a refresh is requested,
        // then moves on to the next one; the previous banner is cleaned up once the next is chosen.
        suspend fun runBannerPipeline(previousCleanup: Job?) {
            val ad = chooseBestBanner()
            // Starting the old cleanup only here keeps the previous banner in place until its
            // replacement has been chosen; it is null on the first call.
            previousCleanup?.start()
            send(ad.view)
            manager.events.emit(BannerAdEvent(ad.info, ad.type))

            val trackingJob = launch { manager.trackBanner(ad) }
            // Lazy, so tracking continues and the ad is not destroyed until the next call of
            // runBannerPipeline starts this job.
            val cleanup = launch(start = CoroutineStart.LAZY) {
                trackingJob.cancel()
                manager.destroyBanner(ad)
            }

            val refreshTimeout = if (ad is NativeAd) nativeRefreshTimeout else bannerRefreshTimeout
            // Whichever flow emits first ends the wait: either the timer for this ad's kind or
            // refreshState producing true.
            merge(
                flow {
                    delay(refreshTimeout)
                    emit(Unit)
                },
                flow {
                    manager.refreshState.first { it }
                    emit(Unit)
                }
            ).first()

            // Never returns normally: each pass calls itself with this banner's cleanup, and the
            // chain ends only when the scope is cancelled.
            runBannerPipeline(cleanup)
        }

        runBannerPipeline(null)
    }
}
