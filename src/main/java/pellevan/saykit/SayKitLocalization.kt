package pellevan.saykit

/**
 * NotFound holds no text; every case keeps the key that was looked up.
 */
sealed class SayKitLocalization {
    abstract val key: String

    /** The text in the session language. */
    data class Translated(override val key: String, val text: String) : SayKitLocalization()

    /** No translation for the session language: the English text. */
    data class Default(override val key: String, val text: String) : SayKitLocalization()

    data class NotFound(override val key: String) : SayKitLocalization()
}
