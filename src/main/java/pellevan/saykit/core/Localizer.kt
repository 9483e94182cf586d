/*
 * Turns a text key into a localized string taken from the game messages in the settings config.
 * localize picks at random one message whose key matches, selects its text for the session
 * language and fills placeholders {1} to {5} from the non-null arguments. English text is returned
 * as Translated without change. Other languages fall back to the English text, marked Default,
 * when their own text is empty. A key with no matching message gives NotFound.
 */
package pellevan.saykit.core

import pellevan.saykit.SayKitLanguage
import pellevan.saykit.SayKitLocalization
import pellevan.shared.util.isEmpty as isEmptyText

internal class Localizer(private val host: LocalizerContext) : LocalizationProvider,
    LocalizerContext by host {

    override fun localize(
        key: String,
        arg1: String?,
        arg2: String?,
        arg3: String?,
        arg4: String?,
        arg5: String?,
    ): SayKitLocalization {
        val sdkConfig: SdkConfig = settings.config
        // Several messages may share one key; all are kept so a variant can be chosen below.
        val messages = sdkConfig.game_messages.filter { it.key == key }
        if (messages.isEmpty()) {
            return SayKitLocalization.NotFound(key)
        }
        // random() throws on an empty list, which the return above rules out. With two matches
        // each is equally likely, so repeated calls may differ.
        val message = messages.random()

        // This when has no else branch, so every SayKitLanguage value needs its own branch here.
        return when (session.getLanguage()) {
            SayKitLanguage.English -> {
                // English text is used even when empty and is never marked Default.
                val text = replacePlaceholders(message.english, arg1, arg2, arg3, arg4, arg5)
                SayKitLocalization.Translated(key = key, text = text)
            }
            SayKitLanguage.Arabic -> localizeWithFallback(key, message.arabic, message.english, arg1, arg2, arg3, arg4, arg5)
            SayKitLanguage.Chinese -> localizeWithFallback(key, message.chinese, message.english, arg1, arg2, arg3, arg4, arg5)
            SayKitLanguage.French -> localizeWithFallback(key, message.french, message.english, arg1, arg2, arg3, arg4, arg5)
            SayKitLanguage.German -> localizeWithFallback(key, message.german, message.english, arg1, arg2, arg3, arg4, arg5)
            SayKitLanguage.Hindi -> localizeWithFallback(key, message.hindi, message.english, arg1, arg2, arg3, arg4, arg5)
            SayKitLanguage.Italian -> localizeWithFallback(key, message.italian, message.english, arg1, arg2, arg3, arg4, arg5)
            SayKitLanguage.Japanese -> localizeWithFallback(key, message.japanese, message.english, arg1, arg2, arg3, arg4, arg5)
            SayKitLanguage.Korean -> localizeWithFallback(key, message.korean, message.english, arg1, arg2, arg3, arg4, arg5)
            SayKitLanguage.Portuguese -> localizeWithFallback(key, message.portuguese, message.english, arg1, arg2, arg3, arg4, arg5)
            SayKitLanguage.Russian -> localizeWithFallback(key, message.russian, message.english, arg1, arg2, arg3, arg4, arg5)
            SayKitLanguage.Spanish -> localizeWithFallback(key, message.spanish, message.english, arg1, arg2, arg3, arg4, arg5)
            SayKitLanguage.Ukrainian -> localizeWithFallback(key, message.ukrainian, message.english, arg1, arg2, arg3, arg4, arg5)
        }
    }

    /**
     * Checks only that some message has the key, ignoring language and text.
     */
    override fun hasMessage(key: String): Boolean {
        return host.settings.config.game_messages.any { it.key == key }
    }

    private fun replacePlaceholders(
        text: String,
        arg1: String?,
        arg2: String?,
        arg3: String?,
        arg4: String?,
        arg5: String?,
    ): String {
        // Replacements run from 1 to 5 on the result so far, so an argument holding a later
        // placeholder is replaced too: "Hi {1}" with arg1 "{2}" and arg2 "Bo" gives "Hi Bo". A
        // null argument leaves its placeholder in place.
        var result = text
        if (arg1 != null) result = result.replace("{1}", arg1)
        if (arg2 != null) result = result.replace("{2}", arg2)
        if (arg3 != null) result = result.replace("{3}", arg3)
        if (arg4 != null) result = result.replace("{4}", arg4)
        if (arg5 != null) result = result.replace("{5}", arg5)
        return result
    }

    // Uses the fallback text when the language text is empty.
    private fun localizeWithFallback(
        key: String,
        languageText: String,
        fallbackText: String,
        arg1: String?,
        arg2: String?,
        arg3: String?,
        arg4: String?,
        arg5: String?,
    ): SayKitLocalization {
        return if (languageText.isEmptyText()) {
            val text = replacePlaceholders(fallbackText, arg1, arg2, arg3, arg4, arg5)
            SayKitLocalization.Default(key = key, text = text)
        } else {
            val text = replacePlaceholders(languageText, arg1, arg2, arg3, arg4, arg5)
            SayKitLocalization.Translated(key = key, text = text)
        }
    }
}
