/*
 * Accepts only the two exact, case-sensitive names "SayPromo" and "SPCache".
 */
package pellevan.saypromo.cache

internal object ExternalCacheFilter : (String) -> Boolean {
    override fun invoke(name: String): Boolean {
        return name == "SayPromo" || name == "SPCache"
    }
}
