/*
 * Polls the player on the controller's handler, reports the position as progress and latches the
 * newest frame into the surface texture. It renders when the source is active, the controller is
 * prepared and the position is not 0, then reposts itself.
 */
package app.render2

import android.util.Log
import app.res.controller.RenderController
import com.pellarex.vfx.render.VFXRender

class FrameUpdater(val render: VFXRender, val controller: RenderController) : () -> Unit {
    override fun invoke() {
        update()
    }
    fun update() {
        try {
            val videoSource = controller.stickerRenderer?.videoSource
            val mp = videoSource?.player
            val position: Int? = mp?.currentPosition()

            render.frameSubject.onProgress(position ?: 0)
            videoSource?.surfaceTexture?.updateTexImage()

            // The timestamp multiplies the position by 1,000,000, so 40 becomes 40,000,000.
            if(videoSource != null && videoSource.isActive && position != 0 && controller.isPrepared()) {
                controller.renderFrame(
                    textureId = null,
                    timeStamp = (position ?: 0) * 1000000L
                )
            }
        } catch (e: Exception) {
            Log.e("FrameUpdater", "frame update failed", e)
        }
        // Reposts itself about every 30 ms, also after a failed update.
        controller.handler?.postDelayed({
            update()
        }, 30L)
    }
}
