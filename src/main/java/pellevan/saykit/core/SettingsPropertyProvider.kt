/*
 * Creates a new SettingsProperty bound to ServiceLocator on each call.
 */
package pellevan.saykit.core

import pellevan.shared.platform.SettingsProperty

internal val SettingsPropertyProvider: () -> SettingsProperty = { SettingsProperty(ServiceLocator) }
