package pellevan.saykit.core

/**
 * Builds the AdsProvider from the base dependencies.
 */
internal object AdsProviderLambda : () -> AdsProvider {
    override fun invoke(): AdsProvider = AdsProvider.create(Dependencies2.baseDependencies())
}
