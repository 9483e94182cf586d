/*
 * Singleton provider returning a fresh IdGenerator on each call, never a shared one.
 */
package pellevan.saykit.core

import pellevan.shared.common.IdGenerator

internal object LazyIdServiceProvider : () -> IdGenerator {
    override fun invoke() = IdGenerator()
}
