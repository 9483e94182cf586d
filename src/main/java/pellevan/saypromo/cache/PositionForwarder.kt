/*
 * Forwards an x and y position to the view listener's onPosition, if set.
 */
package pellevan.saypromo.cache

internal class PositionForwarder(private val playerView: WebPlayerView) : Function2<Float, Float, Unit> {
    override fun invoke(x: Float, y: Float) {
        playerView.listener?.onPosition(x, y)
    }
}
