/*
 * When a sticker's time range changes, sets that uuid's filter range in the renderer. It then
 * moves the matching sticker's start and end point, passes the range and video duration to the
 * duration view's keyframe-sign deletion, stores the range under the effect id, and refreshes
 * sticker positions.
 */
package app.ui.callbacks

import android.graphics.Point
import app.res.ViewIds
import com.pellarex.vfx.ui.activity.MainActivity
import com.pellarex.vfx.ui.views.StickerDuration
import com.xiaopo.flying.sticker.StickerView

class StickerRangeUpdater(
    private val activity: MainActivity,
    private val editView: StickerDuration,
    private val effectId: String
) : (String, IntRange) -> Unit {

    override fun invoke(uuid: String, range: IntRange): Unit = with(activity) {
        videoRender.setFilterRange(uuid, range)
        findViewById<StickerView>(ViewIds.sticker_view).stickers.find { sticker ->
            sticker.stickerId == uuid
        }?.let { sticker ->
            sticker.run {
                // The point holds the start as x and the end as y, so 1000..4000 gives Point(1000,
                // 4000).
                startAndEndPoint = Point(range.first, range.last)
            }
        }

        editView.deleteKeyFrameSign(range, sourceVideoInfo.duration)
        updateStickerRange(effectId, range)
        updateStickerPositions(viewModel.videoCurrentPosition)
    }
}
