package pellevan.saypromo.cache

internal object IsSayPromoPredicate : Function1<String, Boolean> {
    /**
     * Exact, case-sensitive comparison; variants in case or spacing do not match.
     */
    override fun invoke(p1: String): Boolean = p1 == "SayPromo"
}
