package pellevan.saypromo.cache

import java.io.File

/** The presenter's way to its screen. */
internal class ActivityHolder(val activity: AdActivity) {
    /** Loads the playable page ahead, behind the video, so it is ready when its stage starts. */
    fun prepare(video: File?, playable: File?) {
        // Without a playable file nothing is loaded ahead.
        if (playable != null) activity.webPlayerView.loadFile(playable)
    }
}
