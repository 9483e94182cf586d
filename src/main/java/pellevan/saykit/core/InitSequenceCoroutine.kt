package pellevan.saykit.core

/**
 * Suspends until runInitSequence returns, and its exceptions reach the caller.
 */
internal suspend fun initSequenceCoroutine(
    environmentParams: String
) {
    // Starts the core init sequence with these environment params.
    SayKitCore.runInitSequence(
        environmentParams = environmentParams
    )
}
