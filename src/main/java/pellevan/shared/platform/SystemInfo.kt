package pellevan.shared.platform

import android.content.Context
import android.provider.Settings
import kotlin.time.Duration
import kotlin.time.Duration.Companion.milliseconds

/** Reads a Settings.Secure value by name; null when it is missing. */
class SettingsProperty(private val dependencies: Dependencies) {
    interface Dependencies {
        val context: Context
    }

    fun get(name: String): String? = Settings.Secure.getString(dependencies.context.contentResolver, name)
}

/** The current time, as the time since the epoch. */
class CurrentDuration {
    @get:JvmName("getValue")
    val value: Duration
        get() = System.currentTimeMillis().milliseconds
}

class SystemInfo(private val dependencies: Dependencies) {
    interface Dependencies {
        val context: Context
    }

    interface Processor {
        val cores: Int
        val frequencyMax: Long
        val frequencyMin: Long
        val name: String
        val vendor: String
    }

    class Screen(val width: Int, val height: Int, val dpi: Int)

    /**
     * Built on first use and then shared.
     */
    val processor: Processor by lazy { CpuInfo() }

    /**
     * Read anew on each call, so rotation is reflected; width and height are in pixels.
     */
    fun calculateScreen(): Screen = dependencies.context.resources.displayMetrics.let { Screen(it.widthPixels, it.heightPixels, it.densityDpi) }
}

/** A core's highest frequency in MHz, 0 when unknown. */
internal class MaxFrequencyReader(private val cpuInfo: CpuInfo) : (Int) -> Long {
    /**
     * core is the zero-based index in the sysfs path; for example, 0 reads cpu0.
     */
    override fun invoke(core: Int) = CpuInfo.readFrequency(cpuInfo, "/sys/devices/system/cpu/cpu$core/cpufreq/cpuinfo_max_freq")
}

/** A core's lowest frequency in MHz, 0 when unknown. */
internal class MinFrequencyReader(private val cpuInfo: CpuInfo) : (Int) -> Long {
    override fun invoke(core: Int) = CpuInfo.readFrequency(cpuInfo, "/sys/devices/system/cpu/cpu$core/cpufreq/cpuinfo_min_freq")
}
