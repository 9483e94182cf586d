package pellevan.saykit.core

/**
 * Runs game initialization when the task is invoked.
 */
internal val GameInitializerTask: () -> Unit = { GameInitializer.initialize() }

/** The core's start-up initializer, run when SayKitCore is first used; nothing needs preparing before attachActivity. */
internal object GameInitializer {
    fun initialize() {}
}
