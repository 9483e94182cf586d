package pellevan.saykit.core

internal object TrackerLambda2 : Function0<Tracker> {
    override operator fun invoke(): Tracker {
        // Creates a new tracker from the locator dependencies on each call.
        return TrackerFactory.create(ServiceLocator2.dependencies())
    }
}
