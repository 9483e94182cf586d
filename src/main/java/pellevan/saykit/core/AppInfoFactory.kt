package pellevan.saykit.core

import pellevan.shared.common.AppInfo

/**
 * Builds AppInfo from the context held by ServiceLocator2.
 */
internal object AppInfoFactory : () -> AppInfo {
    override fun invoke() = AppInfo(ServiceLocator2.context())
}
