/*
 * Function object supplying a Context from AppComponents, not ServiceLocator.
 */
package pellevan.saykit.core

import android.content.Context

internal object ContextServiceProvider : () -> Context {
    /**
     * Gives the application context.
     */
    override fun invoke() = AppComponents.application.applicationContext
}
