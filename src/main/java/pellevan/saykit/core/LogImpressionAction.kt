/*
 * Holds one impression record and its value so that logging them through ImpressionLogManager can
 * run later.
 */
package pellevan.saykit.core

internal class LogImpressionAction(private val record: ImpressionRecord, private val value: Float) {
    suspend fun run() {
        ImpressionLogManager.logImpression(record, value)
    }
}
