/*
 * Drives one ad through a single load and at most one display as a state machine: EmptyState moves
 * to LoadingState on load, to LoadedState once the loader and the file downloads succeed, to
 * DisplayedState on show, and ends in DestroyedState. Public calls and the coroutine callbacks
 * onCached, onSuccess, onError and onTimeout all lock on the same controller, and each checks the
 * current state first, so a call in the wrong state only logs a request_invalid_state event. The
 * load coroutine races a timeout coroutine, and whichever takes the lock first moves the state on.
 * The other then finds a state it ignores. Every move into DestroyedState is followed by
 * restartScope, which deletes the stored entries named by the request URL.
 */
package pellevan.saypromo.cache

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import pellevan.saypromo.SayPromoAdLoadCallback
import pellevan.saypromo.SayPromoAdLoadError
import pellevan.saypromo.SayPromoAdLoadResult
import pellevan.saypromo.SayPromoAdShowCallback
import pellevan.saypromo.SayPromoAdShowError
import pellevan.saypromo.SayPromoAdShowResult
import pellevan.saypromo.SayPromoThrowable
import pellevan.shared.util.DefaultCoroutineScope
import pellevan.shared.util.asString
import pellevan.shared.util.clear
import pellevan.shared.util.ignoreErrorCoroutineContext
import pellevan.shared.util.nonCancelableCoroutineContext
import pellevan.shared.util.orEmpty

/**
 * AdEnvironment members such as tracker, adStore, storage, loadTimeout and dateTimeFormatter are
 * delegated to environment, which is why they appear unqualified throughout.
 */
internal class AdController(
    initialState: EmptyState,
    private val environment: AdEnvironment
) : AdListener, AdEnvironment by environment {
    /**
     * Replaced with a new state object, never changed in place, and read or written only while
     * holding the controller's lock; each handler copies it into a local first so the when
     * branches can smart-cast.
     */
    private var state: AdState = initialState
    /**
     * Set by the first recordClick while displayed and never cleared, so one controller sends at
     * most one click URL and one onClick callback.
     */
    private var clicked = false

    /**
     * Hosts the timeout and load coroutines started by load and the storage cleanup started by
     * restartScope.
     */
    internal val scope: CoroutineScope = DefaultCoroutineScope()

    @Synchronized
    override fun load(callback: SayPromoAdLoadCallback): SayPromoAdLoadResult {
        val currentState = state
        // Only EmptyState can start a load; every other state returns the matching error result
        // without touching state, so a second load call never launches a second request.
        return when(currentState) {
            is DestroyedState -> {
                currentState.logInvalidState("onLoad")
                SayPromoAdLoadResult.Error.AlreadyDestroyed()
            }
            is DisplayedState -> {
                currentState.logInvalidState("onLoad")
                SayPromoAdLoadResult.Error.AlreadyDisplayed()
            }
            is LoadedState -> {
                currentState.logInvalidState("onLoad")
                SayPromoAdLoadResult.Error.AlreadyLoaded()
            }
            is LoadingState -> {
                currentState.logInvalidState("onLoad")
                SayPromoAdLoadResult.Error.AlreadyLoading()
            }
            is EmptyState -> {
                // The value of currentDuration is captured once here and travels with the request
                // into every tracker event for this load.
                val request = AdDataRequest(
                    currentDuration.value,
                    currentState.placement,
                    currentState.promo,
                    currentState.media,
                    0
                )
                // State changes before either coroutine starts, so onSuccess, onError and
                // onTimeout find LoadingState unless destroy or the other coroutine has already
                // ended the load; the result slot stays null until onCached.
                state = LoadingState(request, callback, null)
                request.logEvent("request_start")

                // Gives up on the request once the load timeout has passed
                scope.launch(coroutineContexts.background + ignoreErrorCoroutineContext) {
                    delay(loadTimeout)
                    onTimeout()
                }

                // Whatever either step throws goes to onError, which acts only while still
                // Loading, so an exception arriving after a timeout is dropped there.
                scope.launch(coroutineContexts.background + ignoreErrorCoroutineContext) {
                    try {
                        val ad = adDataLoader.loadAdData(request, request.place)
                        // Stores the result while still Loading, so a timeout, destroy or error
                        // during the downloads can still send its hide URL.
                        onCached(ad)

                        requestProcessor.downloadFiles(request, ad.content, ad.storePage)

                        // If the timeout fired during the downloads, onSuccess sees DestroyedState
                        // and returns, so the load callback gets at most one of onSuccess or
                        // onError.
                        onSuccess(ad)
                    } catch (e: Throwable) {
                        onError(e)
                    }
                }

                // Returned before any network work finishes; the outcome arrives later through the
                // callback.
                SayPromoAdLoadResult.Ok()
            }
        }
    }

    /**
     * Formats the current value of currentDuration with dateTimeFormatter; it is stamped as
     * client_time on every tracker URL built in this class.
     */
    private fun currentClientTime() = dateTimeFormatter.format(currentDuration.value)

    @Synchronized
    override fun show(item: Item, callback: SayPromoAdShowCallback): SayPromoAdShowResult {
        val currentState = state
        return when(currentState) {
            is DestroyedState -> {
                currentState.logInvalidState("onShow")
                SayPromoAdShowResult.Error.AlreadyDestroyed()
            }
            is DisplayedState -> {
                currentState.logInvalidState("onShow")
                SayPromoAdShowResult.Error.AlreadyDisplayed()
            }
            is LoadedState -> {
                val ad = currentState.ad
                val request = currentState.request
                // When tryDisplay returns false the state stays LoadedState, so show can be tried
                // again later.
                if (adStore.tryDisplay(ad, this)) {
                    // State becomes DisplayedState before item.show() runs, so any listener call
                    // made while show runs already sees it.
                    state = DisplayedState(ad, request, callback)
                    request.logEvent("view_show")
                    item.show()
                    SayPromoAdShowResult.Ok()
                } else {
                    currentState.logInvalidState("onShow")
                    request.logEvent("view_already_displayed")
                    SayPromoAdShowResult.Error.AlreadyDisplayed()
                }
            }
            is LoadingState -> {
                currentState.logInvalidState("onShow")
                SayPromoAdShowResult.Error.NotLoadedYet()
            }
            is EmptyState -> {
                currentState.logInvalidState("onShow")
                SayPromoAdShowResult.Error.NotLoadedYet()
            }
        }
    }

    /**
     * Every caller passes the request URL as name; clear is applied to the scope before the
     * storage deletion is launched on it.
     */
    private fun restartScope(name: String) {
        scope.clear()

        scope.launch(coroutineContexts.background + ignoreErrorCoroutineContext + nonCancelableCoroutineContext) {
            storage.deleteEntries(name)
        }
    }

    @Synchronized
    override fun destroy() {
        val currentState = state
        // DisplayedState is not ended here; it ends only through onHidden, the show errors or
        // finishShow, and EmptyState stays available for load.
        when(currentState) {
            is DestroyedState -> {
                // already destroyed
            }
            is DisplayedState -> {
                currentState.logInvalidState("onDestroy")
            }
            is EmptyState -> {
                currentState.logInvalidState("onDestroy")
            }
            is LoadedState -> {
                val request = currentState.request
                // Loaded content is dropped without any tracker URL, unlike the Loading branch
                // below, which sends the hide URL if a result was cached.
                state = DestroyedState(request)

                request.logEvent("request_clear")
                restartScope(request.url)
            }
            is LoadingState -> {
                val request = currentState.request
                state = DestroyedState(request)

                // sendHideUrl does nothing while the result is still null, which is the case
                // before onCached has run.
                currentState.result.sendHideUrl("Cancel: external")
                request.logEventWithData("request_end_cancel", "external")
                restartScope(request.url)
            }
        }
    }

    @Synchronized
    override fun onDisplayed() {
        (state as? DisplayedState)?.apply {
            result.impression
                .newBuilder()
                .setQueryParameter("client_time", currentClientTime().orEmpty)
                .build()
                .also { tracker.sendUrl(it) }

            request.logEventWithData("view_impression")
            callback.onDisplayed()
        } ?: state.logInvalidState("onDisplayed")
    }

    @Synchronized
    override fun onHidden() {
        val currentState = state as? DisplayedState
            ?: return state.logInvalidState("onHidden")

        val request = currentState.request
        // Moving to DestroyedState first makes any later hide, click or event call only log an
        // invalid state.
        state = DestroyedState(request)

        currentState.result.close
            .newBuilder()
            .setQueryParameter("client_time", currentClientTime().orEmpty)
            .build()
            .also { tracker.sendUrl(it) }

        request.logEventWithData("view_close")
        // Pairs with the successful tryDisplay in show; every exit from DisplayedState in this
        // class calls it.
        adStore.onAdFinished()

        restartScope(request.url)
        // The client callback runs last, after state, tracking and cleanup are done, and while the
        // lock is still held.
        currentState.callback.onHidden()
    }

    @Synchronized
    override fun onVideoError(video: SayPromoThrowable.Video) {
        val currentState = state as? DisplayedState
            ?: return state.logInvalidState("onVideoError")
        // Video and web errors differ only in the error type they wrap; both end the show through
        // the private finishShow.
        val error = SayPromoAdShowError.Video(ErrorInfo.of(video))
        finishShow(currentState.result, error, currentState.request, currentState.callback)
    }

    @Synchronized
    override fun onWebError(web: SayPromoThrowable.Web) {
        val currentState = state as? DisplayedState
            ?: return state.logInvalidState("onWebError")
        val error = SayPromoAdShowError.Web(ErrorInfo.of(web))
        finishShow(currentState.result, error, currentState.request, currentState.callback)
    }

    @Synchronized
    override fun recordClick(x: Float, y: Float, place: String) {
        val currentState = state as? DisplayedState
            ?: return state.logInvalidState("onClick")

        if (clicked) {
            return
        } else {
            clicked = true
        }

        // Example: a first click at x=10.0, y=20.0 from place "button" hands "button" to
        // replaceMacro for __ORIGIN__, adds client_time, x and y parameters, and sends the URL
        // once.
        val url = currentState.result.click
        url.newBuilder()
            .replaceMacro(url, "__ORIGIN__", place)
            .setQueryParameter("client_time", currentClientTime().orEmpty)
            .setQueryParameter("x", x.asString)
            .setQueryParameter("y", y.asString)
            .build()
            .also { tracker.sendUrl(it) }

        currentState.request.logEventWithData("view_click", "x=$x, y=$y, place=$place")
        currentState.callback.onClick()
    }

    @Synchronized
    override fun recordEvent(name: String, extra: String?) {
        val currentState = state as? DisplayedState
            ?: return state.logInvalidState("onEvent")

        // extra may be null and is handed to replaceMacro as is; unlike clicks, every event is
        // reported, with no once-only guard.
        val url = currentState.result.event
        url.newBuilder()
            .replaceMacro(url, "__EVENT__", name)
            .replaceMacro(url, "__EXTRA__", extra)
            .setQueryParameter("client_time", currentClientTime().orEmpty)
            .build()
            .also { tracker.sendUrl(it) }

        currentState.request.logEventWithData("view_event", name)
    }

    @Synchronized
    override fun finishShow() {
        val currentState = state
        // Returns without logging when already destroyed, so calling it after onHidden or an error
        // does nothing; other non-displayed states log under the label onDestroyed.
        if (currentState is DestroyedState) return
        if (currentState !is DisplayedState) return currentState.logInvalidState("onDestroyed")
        finishShow(currentState.result, SayPromoAdShowError.Finished(), currentState.request, currentState.callback)
    }

    /**
     * Shared end of every show failure: the error message becomes the hide URL's extra parameter
     * and the view_error data, then adStore is told the ad finished and cleanup runs before the
     * callback.
     */
    private fun finishShow(
        result: AdResult,
        error: SayPromoAdShowError,
        request: AdDataRequest,
        callback: SayPromoAdShowCallback
    ) {
        state = DestroyedState(request)

        result.sendHideUrl(error.message)
        request.logEventWithData("view_error", error.message)

        adStore.onAdFinished()

        restartScope(request.url)
        callback.onError(error)
    }

    /**
     * EmptyState has no request yet, so a throwaway AdDataRequest with the same fields load would
     * build is created only to carry the event.
     */
    private fun AdState.logInvalidState(message: String) {
        when(this) {
            is DestroyedState -> request.logEventWithData("request_invalid_state", "$message: Destroyed")
            is DisplayedState -> request.logEventWithData("request_invalid_state", "$message: Displayed")
            is EmptyState -> AdDataRequest(currentDuration.value, placement, promo, media, 0)
                .logEventWithData("request_invalid_state", "$message: Empty")
            is LoadedState -> request.logEventWithData("request_invalid_state", "$message: Loaded")
            is LoadingState -> request.logEventWithData("request_invalid_state", "$message: Loading")
        }
    }

    /**
     * The receiver is nullable because LoadingState holds null until onCached; without a result
     * there is no hide URL to send.
     */
    private fun AdResult?.sendHideUrl(extra: String?) {
        if (this == null) return
        hide
            .newBuilder()
            .setQueryParameter("client_time", currentClientTime().orEmpty)
            .setQueryParameter("extra", extra.orEmpty)
            .build()
            .also { tracker.sendUrl(it) }
    }

    private fun AdDataRequest.logEvent(eventName: String) = tracker.sendEvent(this, eventName, null)
    private fun AdDataRequest.logEventWithData(eventName: String, data: String? = null) = tracker.sendEvent(this, eventName, data)

    /**
     * Reached from the load coroutine's catch; only LoadingState reacts, so errors arriving after
     * a timeout, destroy or success are dropped.
     */
    internal fun onError(t: Throwable) {
        synchronized(this@AdController) {
            when (val currentState = state) {
                is DestroyedState -> return
                is DisplayedState -> return
                is EmptyState -> return
                is LoadedState -> return
                is LoadingState -> {
                    val request = currentState.request
                    state = DestroyedState(request)

                    // Any throwable not listed here is reported as Unknown.
                    val error = when (t) {
                        is SayPromoThrowable.IoFile -> SayPromoAdLoadError.IoFile(ErrorInfo.of(t))
                        is SayPromoThrowable.IoServer -> SayPromoAdLoadError.IoServer(ErrorInfo.of(t))
                        is SayPromoThrowable.NoFill -> SayPromoAdLoadError.NoFill(ErrorInfo.of(t))
                        is SayPromoThrowable.NoInternet -> SayPromoAdLoadError.NoInternet(ErrorInfo.of(t))
                        is SayPromoThrowable.NoSpace -> SayPromoAdLoadError.NoSpace(ErrorInfo.of(t))
                        is SayPromoThrowable.Parse -> SayPromoAdLoadError.Parse(ErrorInfo.of(t))
                        is SayPromoThrowable.Server -> SayPromoAdLoadError.Server(ErrorInfo.of(t))
                        else -> SayPromoAdLoadError.Unknown(ErrorInfo.of(t))
                    }

                    // Example: a SayPromoThrowable.NoFill becomes SayPromoAdLoadError.NoFill, its
                    // message goes out as the hide URL's extra, then request_end_error and
                    // request_error_no_fill are logged in that order.
                    currentState.result.sendHideUrl(error.message)

                    request.logEvent("request_end_error")

                    when (error) {
                        is SayPromoAdLoadError.IoFile -> request.logEventWithData("request_error_io_file", error.message)
                        is SayPromoAdLoadError.IoServer -> request.logEventWithData("request_error_io_server", error.message)
                        is SayPromoAdLoadError.NoFill -> request.logEventWithData("request_error_no_fill", error.message)
                        is SayPromoAdLoadError.NoInternet -> request.logEventWithData("request_error_no_internet", error.message)
                        is SayPromoAdLoadError.NoSpace -> request.logEventWithData("request_error_no_space", error.message)
                        is SayPromoAdLoadError.Parse -> request.logEventWithData("request_error_parse", error.message)
                        is SayPromoAdLoadError.Server -> request.logEventWithData("request_error_server", error.message)
                        else -> request.logEventWithData("request_error_unknown", error.message)
                    }

                    restartScope(request.url)
                    currentState.callback.onError(error)
                }
            }
        }
    }

    /**
     * Builds a new LoadingState that keeps request and callback and adds the result; any other
     * state ignores it.
     */
    internal fun onCached(result: AdResult) {
        synchronized(this@AdController) {
            when (val currentState = state) {
                is DestroyedState -> return
                is DisplayedState -> return
                is EmptyState -> return
                is LoadedState -> return
                is LoadingState -> state = LoadingState(currentState.request, currentState.callback, result)
            }
        }
    }

    /**
     * Only a still-Loading controller sends the result's load URL, logs request_end_success and
     * fires callback.onSuccess; results arriving after a timeout or destroy are ignored.
     */
    internal fun onSuccess(result: AdResult) {
        synchronized(this@AdController) {
            when (val currentState = state) {
                is DestroyedState -> return
                is DisplayedState -> return
                is EmptyState -> return
                is LoadedState -> return
                is LoadingState -> {
                    val request = currentState.request
                    state = LoadedState(result, request)

                    result.load
                        .newBuilder()
                        .setQueryParameter("client_time", currentClientTime().orEmpty)
                        .build()
                        .also { tracker.sendUrl(it) }

                    request.logEvent("request_end_success")

                    currentState.callback.onSuccess()
                }
            }
        }
    }

    /**
     * Runs from the delay coroutine after loadTimeout; a load that already finished, failed or was
     * destroyed leaves a non-Loading state, so this returns without effect.
     */
    internal fun onTimeout() {
        synchronized(this@AdController) {
            when (val currentState = state) {
                is DestroyedState -> return
                is DisplayedState -> return
                is EmptyState -> return
                is LoadedState -> return
                is LoadingState -> {
                    val request = currentState.request
                    state = DestroyedState(request)

                    currentState.result.sendHideUrl("Cancel: internal")
                    request.logEventWithData("request_end_cancel", "internal")
                    restartScope(request.url)

                    // Unlike destroy, a timeout also reports an error to the load callback.
                    val error = SayPromoAdLoadError.Timeout("Timeout error ($loadTimeout)")
                    currentState.callback.onError(error)
                }
            }
        }
    }
}
