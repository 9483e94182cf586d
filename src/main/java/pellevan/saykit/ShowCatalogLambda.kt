/*
 * Suspending action that passes placement, params and callback to the catalog manager from
 * ServiceLocator to show the catalog.
 */
package pellevan.saykit

import pellevan.saykit.core.ServiceLocator
import pellevan.shared.util.orEmpty

internal class ShowCatalogLambda(
    private val placement: String?,
    private val params: String,
    private val callback: SayKitSayCatalogShownCallback?
) {
    suspend operator fun invoke() {
        ServiceLocator.sayCatalogManager.show(placement.orEmpty, params, callback)
    }
}
