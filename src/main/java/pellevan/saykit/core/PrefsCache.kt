/*
 * Reads are served only from a map copied out of the shared preferences when the object is first
 * used. Each put updates that map under the object's lock, then queues a SharedPreferences apply
 * on an IO dispatcher limited to one worker. So a read right after a put already returns the new
 * value, even before the write reaches storage.
 */
package pellevan.saykit.core

import android.content.SharedPreferences
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.launch

/**
 * In-memory copy of the shared preferences; writes are persisted one at a time in the background.
 */
object PrefsCache {
    private const val PREF_FB_PURCHASE_CPM_SUM = "SAYKIT_FB_PURCHASE_CPM_SUM"

    private val dispatcher: CoroutineDispatcher = ServiceLocator.dispatchers.io().limitedParallelism(1)
    /**
     * Snapshot is taken once, so reads see only the entries present then plus those set through
     * the put methods here, not values written straight through prefs later.
     */
    private val cache: MutableMap<String, Any?> = ServiceLocator.sharedPreferences.all.toMutableMap()

    @JvmStatic
    val prefs: SharedPreferences get() = ServiceLocator.sharedPreferences

    @Synchronized
    fun getString(key: String): String {
        // A missing key or null gives an empty string; a value of another type stored under the
        // key makes the cast throw ClassCastException.
        return cache[key] as String? ?: ""
    }

    @Synchronized
    fun getInt(key: String): Int {
        return cache[key] as Int? ?: 0
    }

    @Synchronized
    fun getPurchaseCpmSum(): Float {
        return cache[PREF_FB_PURCHASE_CPM_SUM] as Float? ?: 0f
    }

    @Synchronized
    fun putString(key: String, value: String) {
        cache[key] = value
        ServiceLocator.coroutineScope.launch(dispatcher) {
            prefs.edit().putString(key, value).apply()
        }
    }

    @Synchronized
    fun putInt(key: String, value: Int) {
        cache[key] = value
        ServiceLocator.coroutineScope.launch(dispatcher) {
            prefs.edit().putInt(key, value).apply()
        }
    }

    @Synchronized
    fun setPurchaseCpmSum(value: Float) {
        cache[PREF_FB_PURCHASE_CPM_SUM] = value
        ServiceLocator.coroutineScope.launch(dispatcher) {
            prefs.edit().putFloat(PREF_FB_PURCHASE_CPM_SUM, value).apply()
        }
    }
}
