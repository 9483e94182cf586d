/*
 * Passes each value through trimOrNullIfBlank, so the wrapped callback must accept null.
 */
package pellevan.saykit.core

import pellevan.shared.util.trimOrNullIfBlank

internal class TrimmedStringCallback(
    private val callback: (String?) -> Unit
) : (String) -> Unit {
    override fun invoke(value: String) {
        callback(value.trimOrNullIfBlank())
    }
}
