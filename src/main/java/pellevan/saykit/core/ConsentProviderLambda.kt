/*
 * Returns the provider that ConsentProvider.create builds from the ServiceLocator.
 */
package pellevan.saykit.core

internal object ConsentProviderLambda : () -> ConsentProvider {
    override fun invoke(): ConsentProvider = ConsentProvider.create(ServiceLocator)
}
