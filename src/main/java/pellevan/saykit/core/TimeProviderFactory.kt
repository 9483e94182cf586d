package pellevan.saykit.core

import pellevan.shared.common.TimeDiffer

/**
 * Builds the time provider from the shared ServiceLocator dependencies on each call.
 */
internal object TimeProviderFactory : Function0<TimeDiffer> {
    override fun invoke(): TimeDiffer {
        return TimeDiffer(ServiceLocator)
    }
}
