package pellevan.saykit.core

/**
 * Each invocation creates a separate session counter.
 */
internal val SessionFactory: () -> Any = { SessionTracker() }
