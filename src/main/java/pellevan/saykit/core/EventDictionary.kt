/*
 * Collects event parameters in insertion order and converts them to an Android Bundle, with Float,
 * Int and String values kept as their own Bundle types.
 */
package pellevan.saykit.core

import android.os.Bundle
import kotlin.collections.LinkedHashMap

data class EventDictionary private constructor(
    private val data: MutableMap<String, Any>
) {
    constructor() : this(LinkedHashMap())

    /**
     * Shares the fixed key "value" with putInt, so whichever of the two runs last wins.
     */
    fun putFloat(value: Float) {
        data["value"] = value
    }

    fun putInt(value: Int) {
        data["value"] = value
    }

    fun putString(key: String, value: String) {
        data[key] = value
    }

    fun toBundle(): Bundle {
        val bundle = Bundle()
        for ((k, v) in data) {
            if (v is Float) {
                bundle.putFloat(k, v)
            } else if (v is Int) {
                bundle.putInt(k, v)
            } else {
                bundle.putString(k, v as? String)
            }
        }
        return bundle
    }

    override fun toString(): String {
        return "Dictionary(data=$data)"
    }
}
