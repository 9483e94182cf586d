/*
 * Singleton provider that builds the purchase service from ServiceLocator anew on each invocation.
 */
package pellevan.saykit.core

internal object LazyPurchaseServiceProvider : () -> Any {
    override fun invoke(): Any = PurchaseServiceFactory.create(ServiceLocator)
}
