/*
 * Runs for each playback position. While the timeline auto-plays, it starts, seeks or releases the
 * music segment players, mutes the video's audio while music plays, and scrolls every timeline
 * strip. Near the video's end it marks playback stopped and releases all music. On every call it
 * then pushes the position into the view model, sticker view, panels and sticker layout.
 */
package app.ui.callbacks

import android.widget.ImageView
import app.media.MusicPlayer
import app.res.ViewIds
import com.pellarex.vfx.ui.views.BottomContainerView
import com.pellarex.vfx.ui.views.BottomMusicView
import com.pellarex.vfx.ui.views.BottomStickerView
import com.pellarex.vfx.ui.views.FXHorizontalScrollView
import com.xiaopo.flying.sticker.StickerView

class PlaybackPositionRunnable(
    private val owner: EditorDelegate,
    private val position: Int,
) : Runnable {

    override fun run() {
        // Music and scrolling run only while auto-playing; the position bookkeeping below runs
        // regardless.
        if (owner.activity.findViewById<FXHorizontalScrollView>(ViewIds.nsv_container).videoIsAutoPlaying == true) {

            // 更新音乐进度
            (owner.activity.videoRender.filterChain.videoSource?.player)?.apply {

                // The position is scaled by 1000 to compare with segment ranges, and the seek
                // divides back by 1000. For example, position 3000 with a range starting at
                // 2000000 and base 500000 seeks to (3000000-2000000+500000)/1000 = 1500.
                val currentTime = position * 1000

                // 找到第一个正在播放的音乐片段，找到后不再检查后面的片段
                var currentMusicPlaying = false
                // The loop stops at the first playing player or the first segment containing the
                // time. A playing player whose segment has ended is released, and segments passed
                // before the stop have their players released and nulled.
                for (i in 0 until MusicPlayer.players.size) {
                    if (MusicPlayer.players[i]?.isPlaying == true) {
                        if (currentTime >= MusicPlayer.segments[i].range.last) {

                            MusicPlayer.players[i]?.release()
                            MusicPlayer.players[i] = null

                        } else {
                            currentMusicPlaying = true
                        }
                        break
                    } else {
                        if (MusicPlayer.segments[i].range.contains(currentTime)) {

                            currentMusicPlaying = true
                            val base =
                                MusicPlayer.segments[i].timestampRange.first

                            MusicPlayer.players[i]?.seekTo(
                                (currentTime - MusicPlayer.segments[i].range.first + base) / 1000
                            )
                            MusicPlayer.players[i]?.start()
                            break

                        } else if (currentTime >= MusicPlayer.segments[i].range.last) {

                            MusicPlayer.players[i]?.release()
                            MusicPlayer.players[i] = null

                        }
                    }
                }

                // 有音乐播放时背景音静音
                val mute = currentMusicPlaying

                val currentVolume = if (mute) 0f else 1f
                try {
                    // Any exception from setVolume is caught and ignored, so scrolling and
                    // position updates still run.
                    mediaPlayer?.setVolume(currentVolume, currentVolume)
                } catch (ex: Exception) {
                }
            }

            // 滚动面板
            owner.activity.apply {
                scrollToTime(
                    findViewById<FXHorizontalScrollView>(ViewIds.nsv_container),
                    position
                )
                // Each panel's own strip is scrolled only if that panel exists.
                findViewById<BottomContainerView?>(ViewIds.effect_container)
                    ?.findViewById<FXHorizontalScrollView?>(ViewIds.nsv_container)
                    ?.let { scrollToTime(it, position) }
                findViewById<BottomStickerView?>(ViewIds.sticker_effect_view)
                    ?.findViewById<FXHorizontalScrollView?>(ViewIds.nsv_thumbs_container)
                    ?.let { scrollToTime(it, position) }
                findViewById<BottomMusicView?>(ViewIds.music_view)
                    ?.findViewById<FXHorizontalScrollView?>(ViewIds.nsv_container)
                    ?.let { scrollToTime(it, position) }

                viewModel.durationLiveData.value = position
            }
        }

        // A position within 200 of the source duration counts as finished; for example, duration
        // 10000 triggers from 9800.
        if (position >= owner.activity.sourceVideoInfo.duration - 200) {
            // 不在播放状态
            owner.activity.findViewById<ImageView>(ViewIds.iv_video_control).run {
                isSelected = false
            }
            // 播放完毕停止背景乐
            owner.activity.videoRender.filterChain.videoSource?.player?.apply {
                playing = false
            }

            MusicPlayer.releaseAll()
        }

        owner.activity.viewModel.videoCurrentPosition = position
        owner.activity.findViewById<StickerView>(ViewIds.sticker_view).run {
            currentTime = position
        }

        owner.activity.findViewById<BottomContainerView?>(ViewIds.effect_container)?.run {
            currentPosition = position
        }
        owner.activity.findViewById<BottomMusicView?>(ViewIds.music_view)?.run {
            currentPosition = position
        }

        owner.activity.updateStickerPositions(position)
    }
}
