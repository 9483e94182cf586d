/*
 * Stores the float under its key in PrefsCache.prefs, applied without waiting.
 */
package pellevan.saykit.core

class PutFloatLambda(private val key: String, private val value: Float) {
    suspend operator fun invoke() {
        PrefsCache.prefs.edit().putFloat(key, value).apply()
    }
}
