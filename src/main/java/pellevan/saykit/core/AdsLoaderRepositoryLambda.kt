package pellevan.saykit.core

/**
 * Builds the AdsLoaderRepository from the base dependencies.
 */
internal object AdsLoaderRepositoryLambda : () -> AdsLoaderRepository {
    override fun invoke(): AdsLoaderRepository = AdsLoaderRepository(ServiceLocator)
}
