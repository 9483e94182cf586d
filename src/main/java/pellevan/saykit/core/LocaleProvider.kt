package pellevan.saykit.core

import pellevan.saykit.SayKitLanguage
import java.util.Locale

/**
 * The session language: the override kept in Storage, else the system language, else English.
 * applyLanguage changes it for this session only.
 */
class LocaleProvider private constructor() {
    @Volatile
    private var language: SayKitLanguage = resolve()

    fun getLanguage(): SayKitLanguage = language

    /**
     * Stores the override before changing the session, so a later load or a new provider resolves
     * to this language as well.
     */
    fun setLanguage(value: SayKitLanguage) {
        Storage.setOverriddenSystemLanguage(value)
        language = value
    }

    /**
     * Affects this session only; load() goes back to the stored override or the system language.
     */
    fun applyLanguage(value: SayKitLanguage) {
        language = value
    }

    fun load() {
        language = resolve()
    }

    /**
     * The system language counts only when SayKitLanguage.create knows its code; otherwise English
     * is the fallback.
     */
    private fun resolve() = Storage.getOverriddenSystemLanguage()
        ?: SayKitLanguage.create(Locale.getDefault().language) ?: SayKitLanguage.English

    companion object {
        fun create(@Suppress("UNUSED_PARAMETER") dependencies: Any): LocaleProvider = LocaleProvider()
    }
}
