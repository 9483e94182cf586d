package pellevan.saykit.core

/** Config flags arrive as 1/0 or true/false, as numbers, strings or booleans. */
object BooleanParser {
    /**
     * Only "1" or "true" in any case gives true; null, "0" and everything else give false.
     */
    fun parse(value: String?): Boolean = value == "1" || value.equals("true", ignoreCase = true)
}

fun String?.asBoolean(): Boolean = BooleanParser.parse(this)
fun String?.parseBoolean(): Boolean = BooleanParser.parse(this)
