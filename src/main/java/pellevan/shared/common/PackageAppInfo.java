/*
 * Provides the host app's package name and version. The package name is read from the context once
 * in the constructor. The AppVersion receives this object as its dependencies and reaches the
 * context through getContext. findPackageInfo returns null instead of throwing when the lookup
 * fails.
 */
package pellevan.shared.common;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public final class PackageAppInfo implements AppInfo, AppInfo.Dependencies {
    private final Dependencies dependencies;
    private final String packageName;
    private final AppVersion version;

    public PackageAppInfo(AppInfo.Dependencies dependencies) {
        this.dependencies = dependencies;
        packageName = getContext().getPackageName();
        version = new AppVersion(this);
    }

    public static final PackageInfo findPackageInfo(PackageAppInfo appInfo, PackageManager packageManager, String packageName) {
        PackageInfo packageInfo;

        try {
            // GET_META_DATA asks the package manager to include the metadata bundle in the
            // returned info.
            packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_META_DATA);
        } catch (Throwable e) {
            packageInfo = null;
        }

        return packageInfo;
    }

    @Override
    public String getPackageName() {
        return packageName;
    }

    @Override
    public Version getVersion() {
        return version;
    }

    @Override
    public Context getContext() {
        return dependencies.getContext();
    }
}
