/*
 * Runnable that stores the bitmap on the overlay layer, if one is given, and then attaches that
 * layer to the render's filter chain under the filter id that is current when it runs.
 */
package app.ui.callbacks

import android.graphics.Bitmap
import app.vfx.render.BitmapRenderModel
import com.pellarex.vfx.ui.activity.MainActivity

/**
 * 绘制任务
 */
class BitmapRenderRunnable(
    private val bitmap: Bitmap,
    private val activity: MainActivity,
    private val layer: BitmapRenderModel?
) : Runnable {
    override fun run() {
        layer?.bitmap = bitmap
        val videoRender = activity.videoRender
        val id = videoRender.currentFilterId
        videoRender.filterChain.attachBitmapOverlay(layer, id)
    }
}
