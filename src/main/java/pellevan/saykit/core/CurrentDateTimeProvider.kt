/*
 * Supplies a fresh CurrentDateTime built on ServiceLocator per call.
 */
package pellevan.saykit.core

import pellevan.shared.common.CurrentDateTime

internal val provideCurrentDateTime: () -> CurrentDateTime = {
    CurrentDateTime(ServiceLocator)
}
