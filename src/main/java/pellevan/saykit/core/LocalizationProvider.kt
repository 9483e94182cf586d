package pellevan.saykit.core

import pellevan.saykit.SayKitLocalization

/** The game messages of the remote config, in the session language. */
internal interface LocalizationProvider {
    /**
     * Up to five optional arguments; localizedText passes null for all of them.
     */
    fun localize(key: String, arg1: String?, arg2: String?, arg3: String?, arg4: String?, arg5: String?): SayKitLocalization

    fun hasMessage(key: String): Boolean
}

/** What the localizer reads: the remote config and the session language. */
internal interface LocalizerContext {
    val settings: RemoteConfigManager
    val session: LocaleProvider
}

/** The text of a message for the SDK's own popups; empty when the key is unknown. */
internal fun LocalizationProvider.localizedText(key: String): String =
    when (val it = localize(key, null, null, null, null, null)) {
        is SayKitLocalization.Translated -> it.text
        is SayKitLocalization.Default -> it.text
        is SayKitLocalization.NotFound -> ""
    }

/**
 * Unknown keys give an empty string, never the key itself.
 */
internal object Localization {
    fun getString(provider: LocalizationProvider, key: String): String = provider.localizedText(key)
}
