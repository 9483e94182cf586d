package pellevan.saykit.core

/** The compression tag of a v2 config block. */
enum class CompressionType(val type: Int) {
    /**
     * A tag other than 1 or 2 matches no entry.
     */
    GZIP(1),
    Brotli(2),
}
