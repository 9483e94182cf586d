/*
 * Builds a new CurrentDateTime from the ServiceLocator on each call.
 */
package pellevan.saykit.core

import pellevan.shared.common.CurrentDateTime

internal object ClockProviderLambda : () -> CurrentDateTime {
    override fun invoke() = CurrentDateTime(ServiceLocator)
}
