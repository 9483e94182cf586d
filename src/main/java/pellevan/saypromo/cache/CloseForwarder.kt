/*
 * Relays a no-argument call to the view listener's onClose, if set.
 */
package pellevan.saypromo.cache

internal class CloseForwarder(private val playerView: WebPlayerView) : Function0<Unit> {
    override fun invoke() {
        playerView.listener?.onClose()
    }
}
