/*
 * Callback that, like MusicRangeUpdater, scales a segment's range by 1000. It then resizes the
 * segment's timestampRange to the new length while keeping its start unchanged.
 */
package app.ui.callbacks

import app.media.MusicPlayer

/**
 * 音乐范围更新
 */
object MusicTimestampUpdater : (String, IntRange) -> Unit {
    override fun invoke(stickerId: String, timestampRange: IntRange) {
        val music =
            MusicPlayer.segments.find { it.id == stickerId }
                ?: return

        // 设置时长
        music.range =
            IntRange(
                timestampRange.first.times(1000), timestampRange.last.times(1000)
            )
        // E.g. a timestampRange of 3000..9000 and a new range of 2..5 give a duration of 3000, so
        // timestampRange becomes 3000..6000.
        val duration = timestampRange.last.minus(timestampRange.first).times(1000)
        // 保持原起点，按新的时长更新终点。
        music.timestampRange = IntRange(
            music.timestampRange.first, music.timestampRange.first + duration
        )
    }
}
