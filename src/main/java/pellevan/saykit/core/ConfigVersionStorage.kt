package pellevan.saykit.core

/** The version of the config held now: its server timestamp. */
internal object ConfigVersionStorage {
    /**
     * Reads the current config on every call, so the value follows config replacements.
     */
    fun getVersion(): Int = RemoteConfigManager.getConfig().runtime.timestamp
}
