/*
 * Models the current activity's lifecycle as a sealed event type. ActivityLifecycleObserver turns
 * lifecycle callbacks into calls on ActivityBinder. Created, resumed and paused derive from
 * ActivityPresent and carry the activity, while NoActivity and ActivityDestroyed carry none.
 * ActivityStateFlow keeps only the states that carry one.
 */
package pellevan.saykit.core

import android.app.Activity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.filterIsInstance

/** The current activity's lifecycle as ActivityBinder publishes it. */
internal sealed class ActivityEvent {
    /**
     * Returns null by default, and only the ActivityPresent states override it, so a caller can
     * ask any event for its activity without a type check.
     */
    open fun getActivity(): Activity? = null
}

internal object NoActivity : ActivityEvent()

internal object ActivityDestroyed : ActivityEvent()

/** A state in which the activity is alive. */
internal sealed class ActivityPresent(private val activity: Activity) : ActivityEvent() {
    override fun getActivity(): Activity = activity
}

internal class ActivityCreated(activity: Activity) : ActivityPresent(activity)

internal class ActivityResumed(activity: Activity) : ActivityPresent(activity)

internal class ActivityPaused(activity: Activity) : ActivityPresent(activity)

/** The events that hold a live activity. */
internal fun ActivityStateFlow(events: Flow<ActivityEvent>): Flow<ActivityPresent> = events.filterIsInstance()

/** Feeds the observed activity's lifecycle into ActivityBinder. */
internal class ActivityLifecycleObserver : LifecycleEventObserver {
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        // The cast throws ClassCastException if this observer is added to a lifecycle owner that
        // is not an Activity.
        val activity = source as Activity
        when (event) {
            Lifecycle.Event.ON_CREATE -> ActivityBinder.onActivityCreated(activity)
            Lifecycle.Event.ON_RESUME -> ActivityBinder.onActivityResumed(activity)
            Lifecycle.Event.ON_PAUSE -> ActivityBinder.onActivityPaused(activity)
            // Destroy passes no activity, matching ActivityDestroyed, which holds none. ON_START,
            // ON_STOP and ON_ANY fall through to the empty branch.
            Lifecycle.Event.ON_DESTROY -> ActivityBinder.onActivityDestroyed()
            else -> {}
        }
    }
}
