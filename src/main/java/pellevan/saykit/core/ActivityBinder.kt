/*
 * Tracks the current Activity and its lifecycle phase, and lets suspending callers wait for a
 * given phase. The lifecycle callbacks write an ActivityEvent into activityFlow and a resumed flag
 * into resumedFlow, and report foreground state to the ads state and AdsManager.
 * setCurrentActivity keeps a weak reference to the newest live activity and moves the one shared
 * lifecycle observer onto it. When it replaces an activity, it also emits the pause and destroy
 * events the old one will no longer send. Every method that reads or writes this state
 * synchronizes on the object.
 */
package pellevan.saykit.core

import android.app.Activity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import java.lang.ref.WeakReference
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first

internal object ActivityBinder {
    private val activityFlow = MutableStateFlow<ActivityEvent>(NoActivity)
    private val resumedFlow = MutableStateFlow(false)

    /**
     * A weak reference, so holding the current activity here does not keep it from being
     * collected.
     */
    private var activityRef: WeakReference<Activity>? = null
    /**
     * Stays true until the first accepted activity, so only that activity's launch extras reach
     * launchExtrasHandler.
     */
    private var firstLaunch: Boolean = true

    /**
     * One instance is shared across activities; removeObserver needs the same object that
     * addObserver was given.
     */
    private val lifecycleObserver = ActivityLifecycleObserver()

    @JvmStatic
    fun onActivityCreated(activity: Activity) = synchronized(this) {
        ServiceLocator.logger.log("[CurrentActivity] onCreate")

        activityFlow.value = ActivityCreated(activity)
    }

    @JvmStatic
    fun onActivityResumed(activity: Activity) = synchronized(this) {
        ServiceLocator.logger.log("[CurrentActivity] onResume")

        activityFlow.value = ActivityResumed(activity)
        resumedFlow.value = true

        // The ads state gets true here and AdsManager gets false; onPause sends the same two calls
        // with the values swapped.
        ServiceLocator.adsState.reportState(true)

        AdsManager.reportAdState(false)
    }

    @JvmStatic
    fun onActivityPaused(activity: Activity) = onPause(activity)

    @JvmStatic
    fun onActivityDestroyed() = onDestroy()

    fun setCurrentActivity(activity: Activity) {
        synchronized(this) {
            // Destroyed or finishing activities are ignored, so activityRef only ever gets set to
            // an activity that is still alive.
            if (activity.isDestroyed) {
                return
            }
            if (activity.isFinishing) {
                return
            }

            val currentActivity = activityRef?.get()
            // Passing the same activity again returns here, so its observer is not added twice and
            // no teardown runs for it.
            if (activity == currentActivity) {
                return
            }

            activityRef = WeakReference(activity)

            if (firstLaunch) {
                firstLaunch = false

                // The extras bundle can be null; it is passed through unchanged.
                ServiceLocator.launchExtrasHandler.handleIntent(activity.intent.extras)
            }

            if (currentActivity != null) {
                // The cast requires every activity passed in to implement LifecycleOwner; any
                // other activity throws ClassCastException.
                val lifecycle = (currentActivity as LifecycleOwner).lifecycle

                lifecycle.removeObserver(lifecycleObserver)

                // The observer was just removed, so the missing events are emitted here: a RESUMED
                // activity gets pause then destroy, CREATED or STARTED gets only destroy, and any
                // other state gets nothing.
                when (lifecycle.currentState) {
                    Lifecycle.State.CREATED, Lifecycle.State.STARTED -> {
                        onDestroy()
                    }

                    Lifecycle.State.RESUMED -> {
                        onPause(currentActivity)
                        onDestroy()
                    }

                    else -> {
                        // ignore
                    }
                }
            }

            (activity as LifecycleOwner).lifecycle.addObserver(lifecycleObserver)
        }
    }

    @JvmStatic
    fun getCurrentActivity(): Activity? = synchronized(this) {
        val activityRef = activityRef
        if (activityRef == null) {
            return null
        }

        // Returns null if the activity was collected, destroyed or finishing, even though
        // activityRef is still set.
        val activity = activityRef.get()
        if (activity == null) {
            return null
        }
        if (activity.isDestroyed) {
            return null
        }
        if (activity.isFinishing) {
            return null
        }

        return activity
    }

    private fun onPause(activity: Activity) = synchronized(this) {
        ServiceLocator.logger.log("[CurrentActivity] onPause")

        activityFlow.value = ActivityPaused(activity)
        resumedFlow.value = false

        ServiceLocator.adsState.reportState(false)

        AdsManager.reportAdState(true)
    }

    private fun onDestroy() = synchronized(this) {
        ServiceLocator.logger.log("[CurrentActivity] onDestroy")

        activityFlow.value = ActivityDestroyed
    }

    @JvmStatic
    suspend fun awaitActivityChange() {
        // Because activityFlow is a StateFlow, the current value is tested first, so this returns
        // at once when the current event already has no activity.
        activityFlow.first { if(it.getActivity() == null) true else false }
    }

    @JvmStatic
    suspend fun awaitActivityState() {
        // As above, the current value counts: this returns immediately if the last event was a
        // create, pause or destroy.
        activityFlow.first { it is ActivityCreated || it is ActivityPaused || it is ActivityDestroyed }
    }

    suspend fun awaitActivity(): Activity {
        return ActivityStateFlow(activityFlow).first().getActivity()
    }

    suspend fun awaitResumedActivity(): Activity {
        // The cast holds because first only lets through ActivityResumed values.
        return (activityFlow.first { it is ActivityResumed } as ActivityResumed).getActivity()
    }

    @JvmStatic
    fun getResumedFlow() = resumedFlow
}
