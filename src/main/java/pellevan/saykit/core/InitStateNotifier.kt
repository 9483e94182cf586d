/*
 * Passes its fixed init state to the current callback; does nothing when none is set.
 */
package pellevan.saykit.core

import pellevan.saykit.SayKitInitState

internal class InitStateNotifier(private val state: SayKitInitState) : Function0<Unit> {
    override fun invoke() = SayKitCore.getInitStateCallback()?.invoke(state) ?: run {}
}
