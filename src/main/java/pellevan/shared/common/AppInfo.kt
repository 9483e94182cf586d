/*
 * Describes the host app's package name and version. AppVersion looks up the package info once, at
 * construction, and falls back to an empty name and code 0 when none is found.
 */
package pellevan.shared.common

import android.content.Context

interface AppInfo {
    val packageName: String
    val version: Version

    interface Dependencies {
        val context: Context
    }
}

interface Version {
    val name: String
    val code: Int
}

/** The version of the app's own package; unknown parts are "" and 0. */
internal class AppVersion(appInfo: PackageAppInfo) : Version {
    private val info = PackageAppInfo.findPackageInfo(appInfo, appInfo.context.packageManager, appInfo.packageName)
    override val name: String = info?.versionName.orEmpty()
    @Suppress("DEPRECATION")
    override val code: Int = info?.versionCode ?: 0
}
