/*
 * Runs on the UI thread after pose detection to place a drawable sticker. It adds the sticker to
 * the sticker view and records a key frame at the current video position. It then applies the
 * detected placement matrix and registers a StickerFilter with the renderer. All inputs come from
 * the StickerDetectRunnable that posted it.
 */
package app.ui.callbacks

import android.graphics.Matrix
import app.res.util.collections.toArrayList
import app.vfx.render.BitmapKeyFrame
import app.render.filter.StickerFilter
import app.res.ViewIds
import com.xiaopo.flying.sticker.StickerView

class StickerApplyRunnable(
    private val parentTask: StickerDetectRunnable,
    private val matrix: Matrix
) : Runnable {
    override fun run() {
        parentTask.activity.findViewById<StickerView>(ViewIds.sticker_view)
            .addSticker(parentTask.sticker)
        
        parentTask.activity.addKeyFrame(
            parentTask.activity.viewModel.videoCurrentPosition,
            parentTask.sticker.stickerId
        )
        
        // An identity matrix, as produced for an unknown body position, leaves the sticker where
        // addSticker placed it.
        if (!matrix.isIdentity) {
            parentTask.sticker.matrix.set(matrix)
        }
        
        // Built after the matrix is set, so the key frame captures the sticker's final bounds,
        // angle, scale and centre.
        val keyFrame = BitmapKeyFrame(
            parentTask.activity.viewModel.videoCurrentPosition, 
            parentTask.sticker.mappedBoundPoints, 
            parentTask.sticker.currentAngle, 
            parentTask.sticker.currentScale, 
            parentTask.sticker.mappedCenterPoint
        )
        
        val keyFrames = toArrayList(keyFrame)
        val baseStickerFilter = StickerFilter(
            parentTask.stickerId,
            parentTask.sticker.mappedBoundPoints,
            keyFrames,
            0,
            1f,
            parentTask.stickerRange,
            0,
            parentTask.stickerName
        )
        
        // filterId is read from its Ref only at this point, so whatever value the caller holds
        // when this runs is the one used.
        parentTask.activity.videoRender.addFilter(
            parentTask.filterId.element,
            baseStickerFilter
        )
    }
}
