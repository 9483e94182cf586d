package pellevan.saykit.core

/**
 * Creates the PlatformProvider with no dependencies.
 */
internal object PlatformProviderLambda : () -> PlatformProvider {
    override fun invoke(): PlatformProvider = PlatformProvider.create()
}
