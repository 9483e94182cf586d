package pellevan.saykit.core

internal suspend fun applyValueCoroutine(
    packageId: String
) {
    // Starts the core init sequence for this package id.
    SayKitCore.runInitSequence(
        packageId = packageId
    )
}
