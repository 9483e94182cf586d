package pellevan.saykit

/** The languages the remote messages carry: ISO 639-1 [code] and the engine's language number [unityCode]. */
enum class SayKitLanguage(val code: String, val unityCode: Int) {
    /**
     * Codes and engine numbers must stay unique, because both lookups take the first match.
     */
    English("en", 10), Arabic("ar", 1), Chinese("zh", 6), French("fr", 14), German("de", 15), Hindi("hi", 43),
    Italian("it", 21), Japanese("ja", 22), Korean("ko", 23), Portuguese("pt", 28), Russian("ru", 30),
    Spanish("es", 34), Ukrainian("uk", 38);

    companion object {
        @JvmStatic
        fun create(code: String?): SayKitLanguage? = entries.firstOrNull { it.code.equals(code, true) }

        @JvmStatic
        fun create(unityCode: Int): SayKitLanguage? = entries.firstOrNull { it.unityCode == unityCode }
    }
}
