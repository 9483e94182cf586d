package pellevan.saykit.core

internal class GameMessageKeyPredicate(
    private val message: GameMessage,
) : (Any) -> Boolean {
    /**
     * Matches any GameMessage whose key equals the captured one; a non-GameMessage argument throws
     * ClassCastException.
     */
    override fun invoke(p1: Any): Boolean {
        return (p1 as GameMessage).key() == message.key()
    }
}
