/*
 * Checks whether a name begins with the given prefix, matching case.
 */
package pellevan.saypromo.cache

internal class StartsWithPredicate(
    private val prefix: String,
) : Function1<String, Boolean> {
    override fun invoke(name: String): Boolean = name.startsWith(prefix)
}
