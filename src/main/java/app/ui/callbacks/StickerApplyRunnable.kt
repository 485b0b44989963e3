package app.ui.callbacks

import android.graphics.Matrix
import app.common.utils.toArrayList
import app.vfx.render.KeyFrame
import app.render.filter.StickerFilter
import app.res.ViewIds
import com.xiaopo.flying.sticker.StickerView

class StickerApplyRunnable(
    private val parentTask: app.ui.callbacks.StickerDetectRunnable,
    private val matrix: Matrix
) : Runnable {
    override fun run() {
        parentTask.activity.findViewById<StickerView>(ViewIds.sticker_view)
            .a(parentTask.renderer)
        
        parentTask.activity.addKeyFrame(
            parentTask.activity.viewModel.getVideoCurrentPosition(),
            parentTask.renderer.stickerId
        )
        
        if (!matrix.isIdentity) {
            parentTask.renderer.g.set(matrix)
        }
        
        val moveLoc = KeyFrame(
            parentTask.activity.viewModel.getVideoCurrentPosition(), 
            parentTask.renderer.mappedBoundPoints, 
            parentTask.renderer.b(), 
            parentTask.renderer.c(), 
            parentTask.renderer.mappedCenterPoint
        )
        
        val filterGroup = toArrayList(arrayOf(moveLoc))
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
            parentTask.callback.a,
            baseStickerFilter
        )
    }
}
