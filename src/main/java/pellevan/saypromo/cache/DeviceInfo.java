/*
 * Gathers device facts for other components. The build id, the manufacturer-and-model name, the
 * SDK level and a fixed platform label are read once from Build in the constructor. Screen size is
 * rebuilt from the current display metrics on every call, using the context from the injected
 * provider.
 */
package pellevan.saypromo.cache;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import pellevan.saypromo.AppComponent;
import pellevan.shared.util.StringKt;

public final class DeviceInfo implements ContextProvider {
    private final ContextProvider contextProvider;
    private final int sdkVersion;
    private final String buildId;
    private final String deviceName;
    private final String platform;

    DeviceInfo(AppComponent appComponent) {
        this.contextProvider = appComponent;
        sdkVersion = Build.VERSION.SDK_INT;
        platform = "android";
        buildId = StringKt.trimOrNullIfBlank(Build.ID);
        String model = Build.MANUFACTURER + " " + Build.MODEL;
        // The manufacturer and model are joined with a space and then passed through
        // trimOrNullIfBlank as one string, so the name may be null and callers must handle that.
        deviceName = StringKt.trimOrNullIfBlank(model);
    }

    private final DisplayMetrics getDisplayMetrics() {
        return getContext().getResources().getDisplayMetrics();
    }

    /**
     * Nothing is cached here, so a call made after rotation or a resize sees the new metrics.
     */
    public final ScreenSize getScreenSize() {
        return new ScreenSize(getDisplayMetrics());
    }

    public int getSdkVersion() {
        return sdkVersion;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getBuildId() {
        return buildId;
    }

    public String getPlatform() {
        return platform;
    }

    @Override
    public Context getContext() {
        return contextProvider.getContext();
    }
}
