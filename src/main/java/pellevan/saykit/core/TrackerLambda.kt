/*
 * Singleton function that returns a new TrackerFactory on each call.
 */
package pellevan.saykit.core

internal class TrackerLambda private constructor() : () -> Any? {
    /**
     * Gives the tracker.
     */
    override fun invoke(): Any? = TrackerFactory()

    companion object {
        val INSTANCE: TrackerLambda = TrackerLambda()
    }
}
