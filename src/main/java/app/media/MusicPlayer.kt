/*
 * Holds process-wide audio playback state in one object: a current MediaPlayer for single-track
 * playback, a list of extra players, and a list of music segments. prepareAndPlay replaces the
 * current player and attaches listeners. Those listeners call back into this object to start the
 * player and, once playback ends, to release it, so one current player exists at a time.
 * releaseAll and stopAll tear down both the list and the current player, and stopAll also clears
 * segments. buildPlaybackSegments sorts segments in place and fills the time around them with
 * filler entries for the video path.
 */
package app.media

import android.media.MediaPlayer
import com.pellarex.vfx.models.MusicModel

object MusicPlayer {
    var currentPlayer: MediaPlayer? = null
    val players: ArrayList<MediaPlayer?> = ArrayList<MediaPlayer?>()
    /**
     * Sorted in place by buildPlaybackSegments and emptied only by stopAll.
     */
    val segments = ArrayList<MusicModel>()

    /**
     * Unlike stopAll, this releases list players without stopping them first and leaves segments
     * untouched.
     */
    fun releaseAll(){
        for (i in players.indices){
            players[i]?.release()
            players[i] = null
        }
        players.clear()
        releaseCurrent()
    }

    fun releaseCurrent(){
        currentPlayer?.stop()
        currentPlayer?.release()
        currentPlayer = null
    }

    /**
     * Any exception during setup calls onError and releases and drops currentPlayer; the earlier
     * player is already released by then.
     */
    fun prepareAndPlay(path: String, onPrepared: (() -> Unit)? = null,onCompletion: (() -> Unit)? = null, onError: (() -> Unit)? = null) {
        try {
            releaseCurrent()
            currentPlayer = MediaPlayer()
            currentPlayer?.setDataSource(path)
            // The listeners go on before prepare(), so the prepared callback that starts playback
            // is there when it fires.
            currentPlayer?.setOnPreparedListener(PreparedListener(onPrepared))
            currentPlayer?.setOnCompletionListener(CompletionListener(onCompletion))
            // prepare() is synchronous, so this blocks the calling thread until the source is
            // ready or an exception is thrown.
            currentPlayer?.prepare()
        }catch (ignore: Exception){
            onError?.invoke()
            currentPlayer?.release()
            currentPlayer = null
        }
    }

    fun stopAll() {
        for (i in players.indices) {
            players[i]?.stop()
            players[i]?.release()
            players[i] = null
        }
        releaseCurrent()
        players.clear()
        segments.clear()
    }

    /**
     * Example with duration 30 and segments 15..20 and 5..10: sorting gives 5..10 then 15..20, and
     * the result is 0..5, 5..10, 10..15, 15..20, 20..30. Each filler entry is built from the
     * literal "1", videoPath and the same range passed twice, and it shares its endpoints with its
     * neighbours.
     */
    fun buildPlaybackSegments(videoPath: String, duration: Int): ArrayList<MusicModel> {
        var playback: ArrayList<MusicModel> = ArrayList<MusicModel>()
        if (segments.size > 1) {
            segments.sortWith(StartTimeComparator())
        }
        var index = 0
        for (temp in segments) {
            // i is the position in the sorted list; the segments[i + 1] lookups below are reached
            // only when i is not the last index.
            var i = index++
            if (i == 0) {
                if (temp.range.first > 0) {
                    var range = IntRange(0, temp.range.first)
                    playback.add(
                        MusicModel(
                            "1",
                            videoPath,
                            range,
                            range
                        )
                    );
                }
                playback.add(temp)
                //Add in blank after temp segment
                if (temp.range.last < duration) {
                    // A single segment never reaches the last-index branch, so its trailing filler
                    // up to duration is added here.
                    if (segments.size == 1) {
                        var range = IntRange(temp.range.last, duration)
                        playback.add(
                            MusicModel(
                                "1",
                                videoPath,
                                range,
                                range
                            )
                        )
                    } else if (temp.range.last < segments[i + 1].range.first) {
                        // Adds a gap up to the next start when that is later than temp.range.last.
                        var range = IntRange(temp.range.last, segments[i + 1].range.first)
                        playback.add(
                            MusicModel(
                                "1",
                                videoPath,
                                range,
                                range
                            )
                        )
                    }
                }
            } else if (i == segments.size - 1) {
                playback.add(temp)
                if (temp.range.last < duration) {
                    playback.add(
                        MusicModel(
                            "1",
                            videoPath,
                            IntRange(temp.range.last, duration),
                            IntRange(temp.range.last, duration)
                        )
                    )
                }
            } else {
                playback.add(temp)
                if (temp.range.last < segments[i + 1].range.first) {
                    playback.add(
                        MusicModel(
                            "1",
                            videoPath,
                            IntRange(temp.range.last, segments[i + 1].range.first),
                            IntRange(temp.range.last, segments[i + 1].range.first)
                        )
                    )
                }
            }
        }
        // With no segments, the whole video from 0 to duration becomes one filler entry.
        if (playback.size == 0) {
            playback.add(MusicModel("1", videoPath, IntRange(0, duration), IntRange(0, duration)))
        }
        return playback
    }
}
