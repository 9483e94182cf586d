package pellevan.saykit.core

internal class TrackerLambda private constructor() : () -> Any? {
    /**
     * Builds a new tracker from the current context on each call.
     */
    override fun invoke(): Any? = TrackerFactory.create(ServiceLocator.getContext())

    companion object {
        val INSTANCE: TrackerLambda = TrackerLambda()
    }
}
