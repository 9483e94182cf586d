package pellevan.saykit.core

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

/** The SDK's coroutine dispatchers; logic is one dedicated thread for the live-update state. */
class AppDispatchers {
    /**
     * The dispatcher is made on the first logic() call, and every later call returns that same
     * one.
     */
    private val logic by lazy { LogicThreadFactory(this)() }

    fun main(): CoroutineDispatcher = MainImmediateDispatcherLambda()
    fun background(): CoroutineDispatcher = Dispatchers.Default
    fun default(): CoroutineDispatcher = Dispatchers.Default
    fun io(): CoroutineDispatcher = provideIoDispatcher()
    fun logic(): CoroutineDispatcher = logic
}
