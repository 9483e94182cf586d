package pellevan.saykit.core

import android.app.ActivityManager
import android.content.Context
import android.net.Uri
import android.os.Build
import pellevan.shared.common.AppInfo

/** Builds one device component from the service container. */
internal interface SDKComponentProvider {
    val instance: () -> Any
}

/** The device's model and OS, as the config server and the game read them. */
internal class DeviceInfo {
    /**
     * orEmpty keeps the result non-null even if the Build fields are null.
     */
    fun model(): String = Build.MODEL.orEmpty()
    fun os(): String = "Android " + Build.VERSION.RELEASE.orEmpty()
    fun deviceName() = model()
    fun deviceOs() = os()
}

internal object DeviceInfoFactory {
    /**
     * dependencies is not read; a new DeviceInfo is made on every call.
     */
    fun create(dependencies: DeviceInfoDependencies) = DeviceInfo()
}

/** The device's memory in MB. */
internal class MemoryInfo(private val context: Context) {
    /**
     * Each call queries a fresh MemoryInfo, so the figures are current and not cached.
     */
    private fun read() = ActivityManager.MemoryInfo().also {
        (context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).getMemoryInfo(it)
    }

    /** Total memory. */
    fun memory(): Int = (read().totalMem / MB).toInt()
    /**
     * availMem is the memory the system reports as available, in whole MB.
     */
    fun free(): Int = (read().availMem / MB).toInt()

    private companion object {
        // Converts bytes to MB by integer division, e.g. 3,221,225,472 bytes give 3072.
        const val MB = 1024 * 1024
    }
}

internal object MemoryInfoFactory {
    fun create(dependencies: AppInfo.Dependencies) = MemoryInfo(dependencies.context)
}

/** The screen: the height of the area the bottom banner takes (50 dp, 90 dp on tablets). */
internal class ScreenInfoProvider(private val context: Context) {
    fun bannerHeightPx(): Int {
        val resources = context.resources
        // A smallest screen width of 600 dp or more counts as a tablet.
        val dp = if (resources.configuration.smallestScreenWidthDp >= 600) 90 else 50
        // Adding 0.5 rounds to the nearest pixel, e.g. 50 dp at density 2.75 gives 137.5 + 0.5, so
        // 138.
        return (dp * resources.displayMetrics.density + 0.5f).toInt()
    }

    companion object {
        fun create(dependencies: AppInfo.Dependencies) = ScreenInfoProvider(dependencies.context)
    }
}

/** Device facts and pages the game asks for. */
internal object DeviceMemoryInfo {
    private const val supportUrl = "https://live.vendor.example/support/"
    private var collectedTotal = 0
    private var collectedFree = 0

    /**
     * Fetched through ServiceLocator on every read.
     */
    private val memory get() = ServiceLocator.deviceMemory
    /**
     * Built once, on first use.
     */
    private val screen by lazy { ScreenInfoProvider.create(ServiceLocator) }

    fun freeMemory(): Int = memory.free()

    fun totalMemory(): Int = memory.memory()

    fun bannerHeightPx(): Int = screen.bannerHeightPx()

    /** The height in pixels of the banner's background at the bottom of the screen. */
    fun backgroundBannerSize(): Int = bannerHeightPx()

    /** The privacy policy the consent popup links to. */
    fun privacyPolicyLink(): String = Localization.getString(ServiceLocator.localizationProvider, "gdpr_privacy_url")

    /** Opens the support page in the browser and returns its URL. */
    fun openSupport(extra: String): String {
        // A null device id is sent as an empty idfv; only extra is URL-encoded, the other parts go
        // in as they are.
        val url = supportUrl + SayKitCore.getConfig().appKey + "?idfv=" + ServiceLocator.deviceIdManager.value.orEmpty() +
            "&version=" + ServiceLocator.appInfo.version.name + "&saykit=2023110200&extra=" + Uri.encode(extra)
        ServiceLocator.browserOpener.open(url)
        return url
    }

    /** The app's version name with the version of the config it runs on, e.g. "1.4.0.1700000000". */
    fun fullName(): String = ServiceLocator.appInfo.version.name + "." + ConfigVersionStorage.getVersion()

    /**
     * Reading and sending are split: calling report before collect sends zeros.
     */
    fun collect() {
        collectedTotal = totalMemory()
        collectedFree = freeMemory()
    }

    fun report() {
        AdsLogger.log("[DeviceMemoryInfo] total=$collectedTotal free=$collectedFree")
        AdsAnalytics.trackEvent("device_memory", param1 = collectedTotal, param2 = collectedFree)
    }
}
