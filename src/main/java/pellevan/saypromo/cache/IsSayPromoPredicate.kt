/*
 * Checks whether a name is exactly "SayPromo", matching case.
 */
package pellevan.saypromo.cache

internal object IsSayPromoPredicate : Function1<String, Boolean> {
    override fun invoke(name: String): Boolean = name == "SayPromo"
}
