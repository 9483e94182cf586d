@file:JvmName("StringKt")

package pellevan.shared.util

/** The text, or "" for null. */
val String?.orEmpty: String
    get() = this ?: emptyString()

/** The trimmed text, or null when it is null or blank. */
fun String?.trimOrNullIfBlank(): String? = this?.trim()?.takeIf { it.isNotEmpty() }

fun emptyString(): String = ""

/** True when the text is null or has no characters. */
fun String?.isEmpty(): Boolean = this == null || length == 0
