/*
 * Checks app and device facts under Robolectric, with one object giving the context and a
 * SettingsProperty to every class it builds. It reads the package name and version, the Android id
 * written into secure settings, processor and screen data, the advertising id with the Google
 * client and with a counting client, and CPU frequency parsed from a file.
 */
package pellevan.shared.common

import android.content.Context
import android.provider.Settings
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import pellevan.shared.manager.AdvertisingIdManager
import pellevan.shared.manager.DeviceIdManager
import pellevan.shared.platform.AdvertisingClient
import pellevan.shared.platform.CpuInfo
import pellevan.shared.platform.GoogleAdvertisingClient
import pellevan.shared.platform.SettingsProperty
import pellevan.shared.platform.SystemInfo
import java.io.File

@RunWith(RobolectricTestRunner::class)
class DeviceFactsTest {
    private val deps = object : AppInfo.Dependencies, AdvertisingClient.Dependencies, SettingsProperty.Dependencies,
        SystemInfo.Dependencies, DeviceIdManager.Dependencies {
        override val context: Context = RuntimeEnvironment.getApplication()
        // Declared after context, so context is already assigned when SettingsProperty(this) runs
        // during initialization.
        override val settingsProperty = SettingsProperty(this)
    }

    @Test
    fun appAndDeviceFacts() {
        val app = PackageAppInfo(deps)
        assertEquals("pellevan.saykit", app.packageName)
        assertEquals("1.0", app.version.name)
        assertEquals(1, app.version.code)
        Settings.Secure.putString(deps.context.contentResolver, Settings.Secure.ANDROID_ID, "device-1")
        assertEquals("device-1", DeviceIdManager(deps).value)
        val info = SystemInfo(deps)
        assertEquals(Runtime.getRuntime().availableProcessors(), info.processor.cores)
        assertTrue(info.processor.frequencyMin >= 0)
        assertEquals(deps.context.resources.displayMetrics.densityDpi, info.calculateScreen().dpi)
    }

    @Test
    fun advertisingIdIsLoadedOnceAndNullWithoutPlayServices() = runBlocking {
        val google = AdvertisingIdManager(object : AdvertisingIdManager.Dependencies {
            override val advertisingClient: AdvertisingClient = GoogleAdvertisingClient(deps)
        })
        // Robolectric has no Play Services, so the Google client yields no id and getOrLoad gives
        // null.
        assertNull(google.getOrLoad())
        var loads = 0
        val manager = AdvertisingIdManager(object : AdvertisingIdManager.Dependencies {
            override val advertisingClient = object : AdvertisingClient {
                // Each load gives a new value, ad-1 then ad-2, so three equal answers below show
                // load ran once and its result was kept.
                override suspend fun load() = "ad-${++loads}"
            }
        })
        assertEquals("ad-1", manager.getOrLoad())
        assertEquals("ad-1", manager.getOrLoad())
        assertEquals("ad-1", manager.value)
    }

    @Test
    fun cpuFrequencyIsReadInMegahertz() {
        val file = File.createTempFile("freq", null)
        file.writeText("1804800\n")
        // The file's 1804800 comes back as 1804, a thousandth with the fraction dropped;
        // unparsable text or a missing file gives 0.
        assertEquals(1804L, CpuInfo.readFrequency(null, file.path))
        file.writeText("fast")
        assertEquals(0L, CpuInfo.readFrequency(null, file.path))
        assertEquals(0L, CpuInfo.readFrequency(null, file.path + ".missing"))
    }
}
