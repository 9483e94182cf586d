package pellevan.saykit.core

/**
 * Builds the network client from the context held by ServiceLocator2.
 */
internal object NetworkFactory : () -> Network {
    override fun invoke() = NetworkImpl.create(ServiceLocator2.context())
}
