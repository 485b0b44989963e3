package app.res.controller

import android.os.Handler
import android.os.HandlerThread
import android.os.Message
import com.pellarex.vfx.render.StickerRenderer

/**
 * Renders an export: on its own thread, each frame of the source video with the edit, at the
 * frame's time stamp. Message 1 ends the frames; message 5 then hands the result to the export
 * listener.
 */
class RenderController(var exportListener: ExportListener? = null) {

    interface ExportListener {
        fun exportVideo()
    }

    var stickerRenderer: StickerRenderer? = StickerRenderer()
    var encoder: VideoEncoder? = null
    private val thread = HandlerThread("RenderController").apply { start() }
    var handler: Handler? = object : Handler(thread.looper) {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                1 -> {
                    framesDone = true
                    encoder?.finish()
                }
                5 -> exportListener?.exportVideo()
            }
        }
    }

    /** Time stamps (ns) of the frames rendered so far. */
    val renderedFrames = ArrayList<Long>()
    var framesDone = false

    fun isPrepared(): Boolean = stickerRenderer?.videoSource != null

    fun renderFrame(textureId: Int?, timeStamp: Long) {
        stickerRenderer?.render((timeStamp / 1_000_000L).toInt())?.let {
            app.gl.programs.TextureUtils.deleteTexture(it.id)
        }
        renderedFrames.add(timeStamp)
    }

    fun release() {
        stickerRenderer?.release()
        thread.quitSafely()
    }
}
