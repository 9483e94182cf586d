package pellevan.saykit.core

/**
 * Reads the connectivity on each call.
 */
internal object ConnectivityMonitorFactory : Function0<NetworkStatus> {
    override fun invoke(): NetworkStatus {
        return HttpFetcher.networkStatus()
    }
}
