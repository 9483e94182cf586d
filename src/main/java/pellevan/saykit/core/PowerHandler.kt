/*
 * Reports power save mode and thermal throttling from the Android PowerManager to callers. On API
 * 29 and above, observeThermalStatus registers a platform listener, and dispatchThermalStatus
 * turns each integer status into a ThermalState. On older API levels, or if registering fails, the
 * callback instead gets one placeholder state. observePowerSaveMode sends the current flag at once
 * and then registers a broadcast receiver for later changes. Logging, analytics and error
 * reporting come from the delegated SdkEnvironment.
 */
package pellevan.saykit.core

import android.content.Context
import android.content.IntentFilter
import android.os.Build
import android.os.PowerManager

internal class PowerHandler internal constructor(private val appEnvironment: SdkEnvironment) :
    PowerMonitor, SdkEnvironment by appEnvironment {

    /**
     * Looked up once when the handler is built and shared by every method below.
     */
    private val powerManager = appEnvironment.context.getSystemService(Context.POWER_SERVICE) as PowerManager

    override fun isPowerSaveMode() = powerManager.isPowerSaveMode

    fun observeThermalStatus(callback: (ThermalState) -> Unit) {
        // The thermal listener API exists only from Q (API 29), so older devices get an
        // "unsupported" state with status 0.
        val state = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            try {
                powerManager.addThermalStatusListener {
                    dispatchThermalStatus(callback, it)
                }
                // Returning here skips the direct callback below, so updates arrive only through
                // the listener.
                return
            } catch (e: Throwable) {
                logger.error("[PowerHandler][initThermalState]", e)
                analytics.trackEvent("sk_exception", extra = "[PowerHandler][initThermalState]", extra2 = e.message)
                errorReporter.report(e)
                ThermalState("error", 0, "")
            }
        } else {
            ThermalState("unsupported", 0, "")
        }
        callback(state)
    }

    private fun dispatchThermalStatus(callback: (ThermalState) -> Unit, status: Int) {
        // Each known PowerManager constant gets a name and description but keeps the raw code, and
        // any other value becomes "unknown" with that same code.
        val state = when (status) {
            PowerManager.THERMAL_STATUS_NONE -> ThermalState(
                "none",
                status,
                "Not under throttling"
            )
            PowerManager.THERMAL_STATUS_LIGHT -> ThermalState(
                "light",
                status,
                "Light throttling where UX is not impacted"
            )
            PowerManager.THERMAL_STATUS_MODERATE -> ThermalState(
                "moderate",
                status,
                "Moderate throttling where UX is not largely impacted"
            )
            PowerManager.THERMAL_STATUS_SEVERE -> ThermalState(
                "severe",
                status,
                "Severe throttling where UX is largely impacted"
            )
            PowerManager.THERMAL_STATUS_CRITICAL -> ThermalState(
                "critical",
                status,
                "Platform has done everything to reduce power"
            )
            PowerManager.THERMAL_STATUS_EMERGENCY -> ThermalState(
                "emergency",
                status,
                "Key components in platform are shutting down due to thermal condition." +
                        " Device functionalities will be limited."
            )
            PowerManager.THERMAL_STATUS_SHUTDOWN -> ThermalState(
                "shutdown",
                status,
                "Need shutdown immediately"
            )
            else -> ThermalState(
                "unknown",
                status,
                "Unknown"
            )
        }
        callback(state)
    }

    fun observePowerSaveMode(callback: (Boolean) -> Unit) {
        // The current flag goes out first, so the caller has a value before any change broadcast
        // arrives.
        callback(powerManager.isPowerSaveMode)
        appEnvironment.context.registerReceiver(
            PowerSaveReceiver(callback, this),
            IntentFilter(PowerManager.ACTION_POWER_SAVE_MODE_CHANGED)
        )
    }
}
