/*
 * Resets the controller's sticker renderer for a VFXRender. It reinitialises the video source at
 * offset 0, installs shallow copies of the render's model and effect lists, and sets the filter.
 * It then mutes and stops the player and arms its completion callback.
 */
package app.render2

import app.filter.FilterBitmapLoader
import app.res.controller.RenderController
import com.pellarex.vfx.render.VFXRender
import app.vfx.render.EmptyRenderModel
import app.vfx.render.RenderModel
import java.util.concurrent.CopyOnWriteArrayList

class FrameUpdateTask(val render: VFXRender, val controller: RenderController): Runnable {
    override fun run() {
        // 初始化原视频
        controller.stickerRenderer?.initVideoSource(
            render.sourceSize,
            render.displayArea,
            render.sourcePath,
            0
        )

        //设置渲染模型
        controller.stickerRenderer?.models = render.filterChain.models.clone() as CopyOnWriteArrayList<RenderModel>
        //设置特效模型
        controller.stickerRenderer?.effects = render.filterChain.effects.clone() as CopyOnWriteArrayList<EmptyRenderModel>
        //设置滤镜
        controller.stickerRenderer?.filter = render.filterChain.filter

        //设置LUT滤镜
        controller.stickerRenderer?.filter = FilterBitmapLoader.loadFilter(render.filterName)

        // Volume errors are swallowed so that the stop and the callback setup below still run.
        val mp = controller.stickerRenderer?.videoSource?.player
        try {
            mp?.mediaPlayer?.setVolume(0f, 0f)
        }catch (e: Exception) {

        }
        mp?.stop(true, false)
        // On completion every pending callback and message on the handler is dropped, then
        // messages 1 and 5 are queued in that order.
        mp?.onComplete = {
            controller.handler?.removeCallbacksAndMessages(null)

            controller.handler?.let {
                it.sendMessage(it.obtainMessage(1))
                it.sendMessage(it.obtainMessage(5))
            }
        }
    }
}
