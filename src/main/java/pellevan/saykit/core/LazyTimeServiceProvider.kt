/*
 * Singleton provider that creates a new CurrentDuration on every invocation, not a cached one.
 */
package pellevan.saykit.core

import pellevan.shared.platform.CurrentDuration

internal object LazyTimeServiceProvider : () -> CurrentDuration {
    override fun invoke() = CurrentDuration()
}
