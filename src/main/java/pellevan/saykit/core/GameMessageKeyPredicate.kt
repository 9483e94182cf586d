/*
 * Tests whether a value has the held message's key; non-GameMessage values make the cast throw.
 */
package pellevan.saykit.core

internal class GameMessageKeyPredicate(
    private val message: GameMessage,
) : (Any) -> Boolean {
    override fun invoke(other: Any): Boolean {
        return (other as GameMessage).key() == message.key()
    }
}
