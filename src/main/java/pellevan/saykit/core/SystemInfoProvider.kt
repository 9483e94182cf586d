/*
 * Builds a new SystemInfo from ServiceLocator on each call.
 */
package pellevan.saykit.core

import pellevan.shared.platform.SystemInfo

internal object SystemInfoProvider : () -> SystemInfo {
    override fun invoke() = SystemInfo(ServiceLocator)
}
