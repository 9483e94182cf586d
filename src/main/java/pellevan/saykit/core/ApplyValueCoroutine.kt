package pellevan.saykit.core

internal suspend fun applyValueCoroutine(
    environmentParams: String
) {
    // Starts the core init sequence for this package id.
    SayKitCore.runInitSequence(
        environmentParams = environmentParams
    )
}
