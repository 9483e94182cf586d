package pellevan.saykit.core

/**
 * Builds the ClockProvider from the shared dependencies.
 */
internal object ClockProviderLambda : () -> ClockProvider {
    override fun invoke(): ClockProvider = ClockProvider.create(Dependencies2.sharedDependencies())
}
