package pellevan.saykit.core

/**
 * Builds the purchase provider from the context held by ServiceLocator.
 */
internal object PurchaseInfoFactory : () -> PurchaseProvider {
    override fun invoke(): PurchaseProvider {
        return PurchaseProviderImpl.create(ServiceLocator.context)
    }
}
