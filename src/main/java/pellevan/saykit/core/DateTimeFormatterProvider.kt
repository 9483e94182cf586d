/*
 * Singleton provider that builds a new DateTimeFormatter on every invocation rather than caching
 * one.
 */
package pellevan.saykit.core

import pellevan.shared.common.DateTimeFormatter

internal object DateTimeFormatterProvider : () -> DateTimeFormatter {
    override fun invoke() = DateTimeFormatter()
}
