/*
 * Callback that finds the music segment with the given id and sets its range to the bounds times
 * 1000, e.g. 2..5 becomes 2000..5000. An unknown id returns early.
 */
package app.ui.callbacks

import app.media.MusicPlayer

/**
 * 音乐范围更新
 */
object MusicRangeUpdater : (String, IntRange) -> Unit {
    override fun invoke(stickerId: String, timestampRange: IntRange) {
        val music =
            MusicPlayer.segments.find { it.id == stickerId }
                ?: return

        // 设置时长
        music.range =
            IntRange(
                timestampRange.first.times(1000), timestampRange.last.times(1000)
            )

    }
}
