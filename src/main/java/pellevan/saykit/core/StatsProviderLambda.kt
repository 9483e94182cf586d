/*
 * Singleton function that builds a new SystemInfo from ServiceLocator on each call.
 */
package pellevan.saykit.core

import pellevan.shared.platform.SystemInfo

internal class StatsProviderLambda private constructor() : () -> SystemInfo {
    override fun invoke() = SystemInfo(ServiceLocator)

    companion object {
        val INSTANCE = StatsProviderLambda()
    }
}
