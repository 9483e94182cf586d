package pellevan.saykit.core

/**
 * Runs game initialization when the task is invoked.
 */
internal val GameInitializerTask: () -> Unit = { GameInitializer.initialize() }
