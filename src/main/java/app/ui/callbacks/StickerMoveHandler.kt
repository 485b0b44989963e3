/*
 * Applies a new time range to one sticker after it moves on the timeline. It updates the
 * renderer's filter range, the sticker's start and end point, the key-frame marks and the
 * activity's record. It then refreshes sticker positions at the current playback time.
 */
package app.ui.callbacks

import android.graphics.Point
import app.res.ViewIds
import com.pellarex.vfx.ui.activity.MainActivity
import com.pellarex.vfx.ui.views.StickerDuration
import com.xiaopo.flying.sticker.StickerView

class StickerMoveHandler(
    private val activity: MainActivity,
    private val stickerId: String,
    private val duration: StickerDuration
) : (String, IntRange) -> Unit {
    override fun invoke(stickerId: String, range: IntRange) {
        // The renderer is updated with the id passed in, while the view lookup and the activity
        // record below use the id this handler was built with.
        activity.videoRender.setFilterRange(stickerId, range)
        
        val stickerView = activity.findViewById<StickerView>(ViewIds.sticker_view)
        val sticker = stickerView.stickers.firstOrNull { it.stickerId == this.stickerId }
        
        // A range of 1000..4000 becomes Point(1000, 4000); if no sticker has the id, only this
        // step is skipped and the rest still runs.
        sticker?.startAndEndPoint = Point(range.first, range.last)
        duration.deleteKeyFrameSign(
            range, 
            activity.sourceVideoInfo.duration
        )
        
        activity.updateStickerRange(this.stickerId, range)
        activity.updateStickerPositions(activity.viewModel.videoCurrentPosition)
    }
}
