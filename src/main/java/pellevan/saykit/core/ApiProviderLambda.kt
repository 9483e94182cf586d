package pellevan.saykit.core

/**
 * Creates the ApiProvider with no dependencies.
 */
internal object ApiProviderLambda : () -> ApiProvider {
    override fun invoke(): ApiProvider = ApiProvider.create()
}
