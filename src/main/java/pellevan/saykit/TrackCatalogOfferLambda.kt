package pellevan.saykit

import pellevan.saykit.core.ServiceLocator

/**
 * Each invocation calls trackOffer again with the same source.
 */
internal class TrackCatalogOfferLambda(private val source: String) {
    suspend operator fun invoke() {
        // The offer source is forwarded unchanged to the catalog manager.
        ServiceLocator.sayCatalogManager.trackOffer(source)
    }
}
