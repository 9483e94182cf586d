package pellevan.saykit.core

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/** What PowerHandler takes from the service container. */
internal interface SdkEnvironment {
    val context: Context
    val logger: Logger
    val analytics: Analytics
    val errorReporter: ErrorReporter
}

internal interface PowerMonitor {
    fun isPowerSaveMode(): Boolean
}

/** A thermal status of the device: name, PowerManager code and what it means. */
internal data class ThermalState(val name: String, val status: Int, val description: String)

/** Reports the power-save mode whenever it changes. */
internal class PowerSaveReceiver(private val callback: (Boolean) -> Unit, private val monitor: PowerMonitor) : BroadcastReceiver() {
    /**
     * The state is read from the monitor, not from the intent, so every broadcast reports the
     * current mode.
     */
    override fun onReceive(context: Context, intent: Intent) = callback(monitor.isPowerSaveMode())
}

internal object PowerInfoFactory {
    fun create(environment: SdkEnvironment) = PowerHandler(environment)
}

/** Keeps the device's thermal state and power-save mode as PowerHandler reports them. */
internal object DevicePowerManager {
    @Volatile
    private var thermal: ThermalState? = null

    fun start() {
        // ServiceLocator serves as the SdkEnvironment.
        val handler = PowerInfoFactory.create(ServiceLocator)
        handler.observeThermalStatus {
            // Stored before logging, so thermalState() always gives the newest reported state.
            thermal = it
            AdsLogger.log("[DevicePowerManager] thermalState=${it.name} (${it.status})")
        }
        // The power-save mode is only logged; nothing keeps it.
        handler.observePowerSaveMode { AdsLogger.log("[DevicePowerManager] powerSaveMode=$it") }
    }

    /** The name of the last thermal state, "unknown" before start. */
    fun thermalState(): String = thermal?.name ?: "unknown"
}
