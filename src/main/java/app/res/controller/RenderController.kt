package app.res.controller

import android.media.MediaCodec
import android.media.MediaCodecInfo
import android.media.MediaFormat
import android.media.MediaMuxer
import android.opengl.EGL14
import android.opengl.EGLExt
import android.opengl.EGLSurface
import android.os.Handler
import android.os.HandlerThread
import android.os.Message
import android.util.Size
import app.render.EglBlurContext
import com.pellarex.vfx.render.StickerRenderer
import java.io.File

/**
 * Renders an export: on its own thread, each frame of the source video with the edit, at the
 * frame's time stamp, on the input surface of a video encoder of the given size (the canvas), whose output
 * goes into outputFile. Message 1 ends the stream; message 5 then hands the result to the export
 * listener.
 */
class RenderController(val size: Size, val outputFile: File, var exportListener: ExportListener? = null) {

    interface ExportListener {
        fun exportVideo()
    }

    /**
     * The renderer composes at the encoder's size, so each frame fills the encoder's input
     * surface.
     */
    var stickerRenderer: StickerRenderer? = StickerRenderer().apply { setViewport(size.width, size.height) }
    private lateinit var encoder: MediaCodec
    private lateinit var muxer: MediaMuxer
    private lateinit var egl: EglBlurContext
    private lateinit var surface: EGLSurface
    private var track = -1
    private val info = MediaCodec.BufferInfo()
    /**
     * The thread starts at construction, so the setup posted in init runs as soon as the object
     * exists.
     */
    private val thread = HandlerThread("RenderController").apply { start() }
    var handler: Handler? = object : Handler(thread.looper) {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                // End of the export: the encoder is told its input is over and is drained to its
                // end-of-stream buffer before anything stops. The muxer stops only after the last
                // sample is written.
                1 -> {
                    encoder.signalEndOfInputStream()
                    drain(true)
                    encoder.stop()
                    encoder.release()
                    muxer.stop()
                    muxer.release()
                    egl.release()
                }
                5 -> exportListener?.exportVideo()
            }
        }
    }

    /**
     * The encoder, its input surface and the EGL context are all made on the handler's thread. The
     * context is current only on that thread.
     */
    init {
        handler?.post {
            encoder = MediaCodec.createEncoderByType(MIME)
            encoder.configure(MediaFormat.createVideoFormat(MIME, size.width, size.height).apply {
                setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface)
                // Four bits a pixel, taken as bits per second: 1280x720 gives 3,686,400.
                setInteger(MediaFormat.KEY_BIT_RATE, size.width * size.height * 4)
                setInteger(MediaFormat.KEY_FRAME_RATE, 30)
                // One key frame every second.
                setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1)
            }, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE)
            egl = EglBlurContext(EGL14.EGL_WINDOW_BIT)
            // The encoder's input surface becomes the EGL window surface, so each buffer swap
            // hands a frame to the encoder.
            surface = EGL14.eglCreateWindowSurface(egl.display, egl.config, encoder.createInputSurface(), intArrayOf(EGL14.EGL_NONE), 0)
            egl.makeCurrent(surface)
            encoder.start()
            // The muxer is made here but starts only in drain, once the encoder reports its output
            // format.
            muxer = MediaMuxer(outputFile.path, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4)
        }
    }

    fun isPrepared(): Boolean = stickerRenderer?.videoSource != null

    /** Renders the frame at timeStamp (ns) with the edit into the encoder, and muxes what it made. */
    fun renderFrame(textureId: Int?, timeStamp: Long) {
        // The time stamp arrives in ns and the renderer takes ms: 2_000_000_000 ns is frame time
        // 2000.
        stickerRenderer?.render((timeStamp / 1_000_000L).toInt())?.let { stickerRenderer?.drawToScreen(it) }
        // Set before the swap, this becomes the encoded frame's presentation time.
        EGLExt.eglPresentationTimeANDROID(egl.display, surface, timeStamp)
        EGL14.eglSwapBuffers(egl.display, surface)
        drain(false)
    }

    /** Writes the encoder's output into the muxer: what it has now, or at the end all until its end of stream. */
    private fun drain(endOfStream: Boolean) {
        while (true) {
            // Waits at most 10 ms for an output buffer.
            val index = encoder.dequeueOutputBuffer(info, 10_000L)
            // A track can only be added with the encoder's real output format, and the muxer must
            // start before any sample is written.
            if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                track = muxer.addTrack(encoder.outputFormat)
                muxer.start()
            } else if (index >= 0) {
                // Codec-config buffers are not samples; the muxer already has that data from
                // addTrack. Empty buffers are skipped too.
                if (info.flags and MediaCodec.BUFFER_FLAG_CODEC_CONFIG == 0 && info.size > 0) {
                    muxer.writeSampleData(track, encoder.getOutputBuffer(index)!!, info)
                }
                encoder.releaseOutputBuffer(index, false)
                // The end-of-stream buffer is the last one the encoder gives.
                if (info.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0) return
            } else if (index == MediaCodec.INFO_TRY_AGAIN_LATER && !endOfStream) {
                return
            }
        }
    }

    /**
     * quitSafely lets messages already queued, such as the end message, run first.
     */
    fun release() {
        stickerRenderer?.release()
        thread.quitSafely()
    }

    companion object {
        private const val MIME = "video/avc"
    }
}
