package pellevan.saypromo.cache

/**
 * Forwards two floats to the player view's listener as a position; does nothing while no listener
 * is set.
 */
internal class PositionForwarder(private val playerView: WebPlayerView) : Function2<Float, Float, Unit> {
    override fun invoke(p1: Float, p2: Float) {
        playerView.listener?.onPosition(p1, p2)
    }
}
