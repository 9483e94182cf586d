package pellevan.saykit.core

internal class EventIdGenerator() {
    private var eventCount = 0

    fun nextEventId(name: String): Int {
        // The app exit event always gets 9, so the counter skips from 8 to 10
        if (name == "sk_app_exit") {
            return 9
        }

        // Ids run 1 to 8, then 10, 11 and on; 9 stays reserved.
        return synchronized(this) {
            eventCount = if (eventCount == 8) {
                10
            } else {
                eventCount + 1
            }

            eventCount
        }
    }
}
