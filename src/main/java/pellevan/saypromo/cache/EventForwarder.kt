package pellevan.saypromo.cache

/**
 * Passes a pair of strings to the listener's onEvent, in the same order; dropped when no listener
 * is set.
 */
internal class EventForwarder(private val playerView: WebPlayerView) : Function2<String, String, Unit> {
    override fun invoke(p1: String, p2: String) {
        playerView.listener?.onEvent(p1, p2)
    }
}
