package pellevan.saykit.core

import com.google.gson.reflect.TypeToken

/** The names of the one-time ping events already sent. */
class SentEventsData {
    private val sentEvents: MutableList<String> = ArrayList()

    /**
     * Returns the live list, so adding to it changes this object.
     */
    fun getSentEvents() = sentEvents
}

/**
 * Gives Gson the SentEventsData type to parse stored JSON into.
 */
internal class SentEventsTypeToken : TypeToken<SentEventsData>()
