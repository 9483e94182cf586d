/*
 * Forwards a product id and callback to InAppManager.checkOnServer.
 */
package pellevan.saykit.core

import pellevan.saykit.SayKitInAppProductCallback

internal suspend inline fun loadInAppProduct(id: String, callback: SayKitInAppProductCallback) {
    InAppManager.checkOnServer(id, callback)
}
