package app.ui.callbacks

import android.graphics.Matrix
import app.res.util.collections.toArrayList
import app.vfx.render.BitmapKeyFrame
import app.render.filter.StickerFilter
import app.res.ViewIds
import com.xiaopo.flying.sticker.StickerView

class StickerApplyRunnable(
    private val parentTask: app.ui.callbacks.StickerDetectRunnable,
    private val matrix: Matrix
) : Runnable {
    override fun run() {
        parentTask.activity.findViewById<StickerView>(ViewIds.sticker_view)
            .addSticker(parentTask.renderer)
        
        parentTask.activity.addKeyFrame(
            parentTask.activity.viewModel.videoCurrentPosition,
            parentTask.renderer.stickerId
        )
        
        if (!matrix.isIdentity) {
            parentTask.renderer.matrix.set(matrix)
        }
        
        val moveLoc = BitmapKeyFrame(
            parentTask.activity.viewModel.videoCurrentPosition, 
            parentTask.renderer.mappedBoundPoints, 
            parentTask.renderer.currentAngle, 
            parentTask.renderer.currentScale, 
            parentTask.renderer.mappedCenterPoint
        )
        
        val filterGroup = toArrayList(moveLoc)
        val baseStickerFilter = StickerFilter(
            parentTask.stickerId,
            parentTask.renderer.mappedBoundPoints,
            filterGroup,
            0,
            1f,
            parentTask.stickerRange,
            0,
            parentTask.stickerName
        )
        
        parentTask.activity.videoRender.addFilter(
            parentTask.callback.element,
            baseStickerFilter
        )
    }
}
