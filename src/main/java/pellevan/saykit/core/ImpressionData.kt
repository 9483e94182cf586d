package pellevan.saykit.core

/** What impressions.json holds: the first start (seconds), the first days' impressions and the ping events sent. */
class ImpressionData {
    var firstStartTimestamp = 0
    val data: MutableList<ImpressionRecord> = ArrayList()
    val analyzedEvents: MutableList<String> = ArrayList()
}

/** One ad impression: [type] "r" for rewarded (it counts twice), else "i"; [timestamp] in seconds. */
class ImpressionRecord(val type: String, val timestamp: Int) {
    /**
     * CPM is outside the constructor, so every record starts at 0 until set.
     */
    var CPM = 0f
}
