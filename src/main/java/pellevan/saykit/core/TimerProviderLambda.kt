package pellevan.saykit.core

/**
 * Builds the TimerProvider from the base dependencies.
 */
internal object TimerProviderLambda : () -> TimerProvider {
    override fun invoke(): TimerProvider = TimerProvider.create(Dependencies2.baseDependencies())
}
