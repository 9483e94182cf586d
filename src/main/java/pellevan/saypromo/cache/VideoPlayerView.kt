/*
 * Wraps the platform VideoView so the ad screen hears about completion, errors, taps and progress.
 * VideoPlayerListener forwards each of these to the activity's adViewModel. resume starts playback
 * and restarts the once-a-second progress tick, while pause and release stop it.
 */
package pellevan.saypromo.cache

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.VideoView
import java.io.File
import pellevan.saypromo.SayPromoThrowable

/** Plays the cached video file through the platform's media player and reports to its listener. */
internal class VideoPlayerView(context: Context, attrs: AttributeSet?) : VideoView(context, attrs) {
    private var listener: VideoPlayerListener? = null

    // Reports the position once a second while playing.
    private val tick = object : Runnable {
        override fun run() {
            if (isPlaying) listener?.onProgress(currentPosition, duration)
            // Reposts itself every 1000 ms until removed. While paused it reports nothing but
            // keeps scheduling.
            postDelayed(this, 1000)
        }
    }

    init {
        setOnCompletionListener { listener?.onComplete() }
        setOnErrorListener { _, what, extra ->
            listener?.onError(SayPromoThrowable.Video("MediaPlayer error: what=$what, extra=$extra"))
            // Returning true marks the error handled, so MediaPlayer does not also call the
            // completion listener.
            true
        }
    }

    fun setVideo(video: File, muted: Boolean) {
        // The volume is set in the prepared listener because it needs the prepared MediaPlayer.
        // The listener is registered before setVideoPath so it is in place when preparing
        // finishes.
        setOnPreparedListener { it.setVolume(if (muted) 0f else 1f, if (muted) 0f else 1f) }
        setVideoPath(video.path)
    }

    fun setListener(listener: VideoPlayerListener?) {
        this.listener = listener
    }

    override fun pause() {
        removeCallbacks(tick)
        super.pause()
    }

    override fun resume() {
        start()
        // Removing the callback first keeps a single tick loop when resume is called twice.
        removeCallbacks(tick)
        post(tick)
    }

    fun release() {
        removeCallbacks(tick)
        stopPlayback()
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_UP) listener?.onTap(event.x, event.y)
        // Returning true for every event lets this view receive the whole gesture, including
        // ACTION_UP, which is the only action reported as a tap.
        return true
    }
}

internal class VideoPlayerListener(private val activity: AdActivity) {
    fun onComplete() = activity.adViewModel.onVideoComplete()
    fun onError(error: SayPromoThrowable.Video) = activity.adViewModel.onVideoError(error)
    fun onTap(x: Float, y: Float) = activity.adViewModel.onVideoTap(x, y)
    fun onProgress(position: Int, duration: Int) = activity.adViewModel.onProgress(position, duration)
}
