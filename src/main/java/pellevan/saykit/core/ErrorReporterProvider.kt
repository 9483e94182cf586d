package pellevan.saykit.core

/**
 * Creates a new error reporter on each invoke; unlike the others it needs no context.
 */
internal object ErrorReporterProvider : () -> ErrorReporter {
    /**
     * Nothing is cached, so two invokes give two separate reporters.
     */
    override fun invoke(): ErrorReporter {
        return ErrorReporter()
    }
}
