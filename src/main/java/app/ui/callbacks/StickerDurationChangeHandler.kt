/*
 * Applies a sticker's new time range from the duration view in turn to the renderer, the on-screen
 * sticker, the keyframe marks, the activity's stored range and the current sticker positions.
 */
package app.ui.callbacks

import android.graphics.Point
import app.res.ViewIds
import com.pellarex.vfx.ui.activity.MainActivity
import com.pellarex.vfx.ui.views.StickerDuration
import com.pellarex.vfx.ui.views.StickerDurationView
import com.xiaopo.flying.sticker.StickerView

class StickerDurationChangeHandler(
    private val duration: StickerDuration,
    private val view: StickerDurationView,
    private val activity: MainActivity
) : Function2<String, IntRange, Unit> {

    override fun invoke(stickerId: String, newRange: IntRange) {
        activity.videoRender.setStickerRange(stickerId, newRange)

        val sticker = activity.findViewById<StickerView>(ViewIds.sticker_view)
            .stickers.find { it.id == stickerId }

        // A sticker id not on screen is skipped here. The range start goes into the Point's x and
        // the end into y.
        sticker?.setStartAndEndPoint(Point(newRange.first, newRange.last))

        // Uses the source video's duration to clear keyframe marks against the new range.
        duration.deleteKeyFrameSign(newRange, activity.sourceVideoInfo.duration)

        activity.updateStickerRange(stickerId, newRange)
        activity.updateStickerPositions(activity.viewModel.videoCurrentPosition)
    }
}
