/*
 * Passes an event and name pair to the view listener's onEvent, if set.
 */
package pellevan.saypromo.cache

internal class EventForwarder(private val playerView: WebPlayerView) : Function2<String, String, Unit> {
    override fun invoke(event: String, name: String) {
        playerView.listener?.onEvent(event, name)
    }
}
