@file:JvmName("AnyKt")

package pellevan.shared.util

/** The value's text, or "" for null. */
val Any?.asString: String
    get() = this?.toString().orEmpty
