package pellevan.saykit.core

import com.google.gson.annotations.SerializedName

/** The answer of the migrate request: reload_config 1 asks for a fresh config. */
internal class ReloadConfigResponse {
    /**
     * Stays 0 when the response has no such field, so no reload is asked for.
     */
    @SerializedName("reload_config")
    private val reloadConfig: Int = 0

    fun getReloadConfig() = reloadConfig
}
