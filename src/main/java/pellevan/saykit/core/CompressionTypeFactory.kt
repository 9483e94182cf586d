/*
 * Maps an integer code to Brotli or GZIP, returning null for any other code.
 */
package pellevan.saykit.core

internal object CompressionTypeFactory {
    fun create(type: Int): CompressionType? {
        return when (type) {
            CompressionType.Brotli.type -> CompressionType.Brotli
            CompressionType.GZIP.type -> CompressionType.GZIP
            else -> null
        }
    }
}
