package pellevan.saykit.core

/**
 * Builds the purchase provider from the context held by ServiceLocator2.
 */
internal object PurchaseInfoFactory : () -> PurchaseProvider {
    override fun invoke(): PurchaseProvider {
        return PurchaseProviderImpl.create(ServiceLocator2.context())
    }
}
