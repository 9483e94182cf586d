/*
 * Stores the int under its key in PrefsCache.prefs, applied without waiting.
 */
package pellevan.saykit.core

class PutIntLambda(private val key: String, private val value: Int) {
    suspend operator fun invoke() {
        PrefsCache.prefs.edit().putInt(key, value).apply()
    }
}
