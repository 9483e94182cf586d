/*
 * Each invoke asks the factory for privacy policies using ServiceLocator.context.
 */
package pellevan.saykit.core

internal object PrivacyPoliciesProvider : () -> PrivacyPolicies {
    override fun invoke(): PrivacyPolicies {
        return PrivacyPoliciesFactory.create(ServiceLocator.context)
    }
}
