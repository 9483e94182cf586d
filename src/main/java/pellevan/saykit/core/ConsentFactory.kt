/*
 * Supplies the consent provider by delegating each call to the implementation's create method.
 */
package pellevan.saykit.core

internal object ConsentFactory : () -> ConsentProvider {
    override fun invoke(): ConsentProvider {
        return ConsentProviderImpl.create()
    }
}
