package pellevan.saykit.core

internal object TrackerLambda2 : Function0<Analytics> {
    override operator fun invoke(): Analytics {
        return TrackerFactory()
    }
}
