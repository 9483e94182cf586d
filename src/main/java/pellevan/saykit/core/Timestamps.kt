package pellevan.saykit.core

/** The wall clock: Unix seconds (the SDK's timestamps) and milliseconds. */
internal object Timestamps {
    /**
     * Integer division truncates. For example, 1700000000999 ms becomes 1700000000 s.
     */
    fun now(): Int = (System.currentTimeMillis() / 1000).toInt()
    fun millis(): Long = System.currentTimeMillis()
}
