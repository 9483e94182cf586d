/*
 * Runs init on the ServiceLocator's catalog manager.
 */
package pellevan.saykit.core

internal suspend fun sayCatalogueInitCoroutine() {
    ServiceLocator.sayCatalogManager.init()
}
