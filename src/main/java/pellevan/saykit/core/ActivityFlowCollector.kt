package pellevan.saykit.core

import android.app.Activity
import kotlinx.coroutines.flow.FlowCollector

// Emits each available activity, then null once it is released, for as long as it is collected.
internal suspend fun FlowCollector<Activity?>.collectActivities() {
    // The first emission is an activity, never null; null marks only a release.
    emit(ActivityBinder.awaitActivity())

    ActivityBinder.awaitActivityChange()

    while (true) {
        emit(null)

        emit(ActivityBinder.awaitActivity())

        ActivityBinder.awaitActivityChange()
    }
}
