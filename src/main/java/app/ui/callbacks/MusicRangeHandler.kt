/*
 * Limits a music segment's length both to what remains of the video and to the start of the next
 * segment, then applies the resulting range to the music view.
 */
package app.ui.callbacks

import app.media.MusicPlayer
import app.res.ViewIds
import com.pellarex.vfx.models.MusicModel
import com.pellarex.vfx.ui.activity.MainActivity
import com.pellarex.vfx.ui.views.BottomMusicView
import kotlin.math.min

// MainActivity 音乐范围回调（计算到下一个音乐的最大时长）
class MusicRangeHandler(
    private val activity: MainActivity) : (MusicModel) -> Unit {

    override fun invoke(model: MusicModel) {
        // nextGap ends as the smallest positive offset to another segment's start; segments
        // starting at or before this one are ignored, and with none after it stays Int.MAX_VALUE.
        var nextGap = Int.MAX_VALUE
        MusicPlayer.segments.forEach {
            val next = it.range.first - model.range.first
            if(next in 1 until nextGap) nextGap = next
        }
        // E.g. duration 10, start 4000, next segment at 7000: min(10000 - 4000, 3000) = 3000.
        val maxLength = min(activity.sourceVideoInfo.duration*1000 - model.range.first,nextGap)
        val finalRange = model.getFinalRange(maxLength)
        val musicView = activity.findViewById<BottomMusicView>(ViewIds.music_view)
        musicView.changeMusicRange(model,finalRange)
    }
}
