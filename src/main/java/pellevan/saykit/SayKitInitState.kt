package pellevan.saykit

/** Start-up stages in the order the core passes them; [progress] runs from 0 to 1. */
enum class SayKitInitState {
    /**
     * Order is meaningful: number and progress come from the ordinal, so Consent is 3 and 0.5.
     */
    None, Platform, RemoteConfig, Consent, Idfa, Gdpr, Done;

    val number: Int get() = ordinal
    val progress: Float get() = ordinal / 6f
}
