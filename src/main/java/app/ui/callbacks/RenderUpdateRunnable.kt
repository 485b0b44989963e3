/*
 * Adapts the render pipeline to a new canvas ratio. It rescales the key-frame points of each
 * sticker and bitmap model in the filter chain by shared x and y factors. It then maps the ratio
 * pair to an AspectRatio, gives that to the chain and assigns the current video position as render
 * state.
 */
package app.ui.callbacks

import blur.AspectRatio
import app.render.filter.StickerFilter
import app.vfx.render.BitmapRenderModel
import com.pellarex.vfx.ui.activity.MainActivity
import kotlin.jvm.internal.Ref

class RenderUpdateRunnable(
    private val activity: MainActivity,
    private val xScale: Ref.FloatRef,
    private val yScale: Ref.FloatRef,
    private val ratioWidth: Int,
    private val ratioHeight: Int
) : Runnable {
    override fun run() {
        // The scale factors are read from their Ref holders only when this runs, so the caller can
        // still set them after constructing the runnable; other model types are left unscaled.
        activity.videoRender.filterChain.models.forEach {
            if (it is StickerFilter) {
                it.keyFrames.forEach { keyFrame ->
                    keyFrame.scalePoints(
                        xScale.element, 
                        yScale.element
                    )
                }
            } else if (it is BitmapRenderModel) {
                it.keyFrames.forEach { keyFrame ->
                    keyFrame.scalePoints(
                        xScale.element, 
                        yScale.element
                    )
                }
            }
        }

        // Only these four exact pairs match; 3:4, or an unreduced 2:2, gives null, which is passed
        // on to the chain as is.
        val aspectRatio = when {
            ratioWidth == 1 && ratioHeight == 1 -> AspectRatio.ONE_ONE
            ratioWidth == 4 && ratioHeight == 5 -> AspectRatio.FOUR_FIVE
            ratioWidth == 9 && ratioHeight == 16 -> AspectRatio.NINE_SIXTEEN
            ratioWidth == 16 && ratioHeight == 9 -> AspectRatio.SIXTEEN_NINE
            else -> null
        }
        
        activity.videoRender.filterChain.setAspectRatio(aspectRatio)
        
        activity.videoRender.renderState = activity.viewModel.videoCurrentPosition
    }
}
