package pellevan.saykit

/** Where an item came from, as the game's own number; it is sent unchanged with item events. */
class SayKitItemSourceType private constructor(val code: Int) {
    companion object {
        /**
         * Any code is accepted unchecked; each call makes a new instance.
         */
        @JvmStatic
        fun create(code: Int) = SayKitItemSourceType(code)
    }
}
