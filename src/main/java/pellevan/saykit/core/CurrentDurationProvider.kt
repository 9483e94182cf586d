/*
 * Supplies a new CurrentDuration instance each time it is invoked.
 */
package pellevan.saykit.core

import pellevan.shared.platform.CurrentDuration

internal val provideCurrentDuration: () -> CurrentDuration = {
    CurrentDuration()
}
