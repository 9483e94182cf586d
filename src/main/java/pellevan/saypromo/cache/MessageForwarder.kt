/*
 * Forwards a message string to the view listener's onMessage, if set.
 */
package pellevan.saypromo.cache

internal class MessageForwarder(private val self: WebPlayerView) : Function1<String, Unit> {
    override fun invoke(message: String) {
        self.listener?.onMessage(message)
    }
}
