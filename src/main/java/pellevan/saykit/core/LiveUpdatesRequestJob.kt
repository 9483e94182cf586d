/*
 * Runs one live-update request while holding the interactor's mutex, so init and tick requests
 * never overlap. It logs the request kind, and for an ad request it stores the network and cpm so
 * this and later requests carry that price. It then applies the server response through the
 * interactor's companion steps.
 */
package pellevan.saykit.core

import kotlinx.coroutines.sync.withLock

internal class LiveUpdatesRequestJob(
    private val interactor: LiveUpdatesInteractor,
    private val request: RequestKind
) {
    @Suppress("DuplicatedCode")
    suspend fun run() {
        interactor.getLock().withLock {
            // When disabled, no request is made; withLock still releases the mutex on this return.
            if (!interactor.isEnabled()) {
                return
            }

            request.let { request ->
                when (request) {
                    is SimpleRequest -> {
                        interactor.getLogger().log("[LiveUpdates][Interactor][request] kind=${request.kind()}")
                    }

                    is ReloadRequest -> {
                        interactor.getLogger().log("[LiveUpdates][Interactor][request] kind=${request.kind()}")
                    }

                    is AdRequest -> {
                        interactor.getLogger().log("[LiveUpdates][Interactor][request] kind=${request.kind()}, network=${request.network()}, cpm=${request.cpm()}")

                        interactor.setAdConfig(AdConfig(network = request.network(), cpm = request.cpm()))
                    }

                    is OtherRequest -> {
                        interactor.getLogger().log("[LiveUpdates][Interactor][request] kind=${request.kind()}")
                    }
                }
            }

            // Uses the latest stored ad config, which may come from an earlier AdRequest; the
            // price stays null until any AdRequest has run.
            val requestPrice = interactor.getAdConfig()?.let { RequestPrice(network = it.network, cpm = it.cpm) }
            val response = interactor.repository()
                .loadResponse(LiveUpdateRequest(kind = request.kind(), price = requestPrice))

            // A null response emits nothing, changes no state and writes nothing to the file.
            response?.let {
                // The order matters: hashes are merged before sendHashes so that the saved file
                // includes them, and applyConfig emits its tick using the new timer.
                LiveUpdatesInteractor.emitAdConfig(interactor, response.adTiming())
                LiveUpdatesInteractor.processHashes(interactor, response.hashes())
                LiveUpdatesInteractor.applyConfig(interactor, response.config())
                LiveUpdatesInteractor.sendHashes(interactor)
            }
        }
    }
}
