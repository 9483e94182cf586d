package pellevan.saykit.core

import pellevan.shared.common.PackageAppInfo
import pellevan.shared.common.AppInfo

/**
 * Builds AppInfo from the context held by ServiceLocator.
 */
internal object AppInfoFactory : () -> AppInfo {
    override fun invoke() = PackageAppInfo(ServiceLocator)
}
