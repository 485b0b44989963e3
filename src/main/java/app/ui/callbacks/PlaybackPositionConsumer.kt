/*
 * On each value it receives, it checks the video view's position during trimming. When playback
 * reaches the trim end, it pauses and flags that playback should next seek back to the start.
 */
package app.ui.callbacks

import android.widget.VideoView
import app.res.ViewIds
import com.pellarex.vfx.ui.activity.TrimActivity
import io.reactivex.functions.Consumer

class PlaybackPositionConsumer(private val activity: TrimActivity) : Consumer<Long> {
    override fun accept(t: Long) {
        val videoView = activity.findViewById<VideoView>(ViewIds.video_view)
        val position = videoView.currentPosition.toLong()
        // The incoming value is ignored; a position at or past endMs, for example 5000 ms against
        // an end of 5000, triggers the pause.
        if (position >= activity.endMs) {
            activity.pausePlayback()
            activity.seekToStartPending = true
        }
    }
}
