package pellevan.saykit.core

/**
 * Each invocation creates a separate Session instance.
 */
internal val SessionFactory: () -> Any = { Session() }
