package pellevan.shared.util

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.ensureActive
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.cancellation.CancellationException
import kotlin.coroutines.coroutineContext

/** Throws CancellationException when the calling coroutine is no longer active. */
suspend fun checkIsActive() = coroutineContext.ensureActive()

/** Rethrows a cancellation, so that catching Throwable does not swallow it. */
fun Throwable.throwIfCancel() {
    // Anything other than a cancellation returns normally.
    if (this is CancellationException) throw this
}

/** Drops the failures of the coroutines it is added to. */
val ignoreErrorCoroutineContext: CoroutineContext = CoroutineExceptionHandler { _, _ -> }

/**
 * Work in this context is not cancelled with its parent, so it suits steps that must finish.
 */
val nonCancelableCoroutineContext: CoroutineContext = NonCancellable

/** A scope whose children fail on their own, on the main thread by default. */
fun DefaultCoroutineScope(): CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)

/** Cancels the running children; the scope stays usable. */
fun CoroutineScope.clear() = coroutineContext.cancelChildren()

/** Cancels the scope for good. */
fun CoroutineScope.destroy() = cancel()
