/*
 * Builds a new JsonManager bound to ServiceLocator on every call.
 */
package pellevan.saykit.core

import pellevan.shared.manager.JsonManager

internal val JsonManagerProvider: () -> JsonManager = { JsonManager(ServiceLocator) }
