package pellevan.saykit.core

/**
 * Builds the AdsLoaderRepository from the base dependencies.
 */
internal object AdsProviderLambda : () -> AdsLoaderRepository {
    override fun invoke(): AdsLoaderRepository = AdsLoaderRepository(ServiceLocator)
}
