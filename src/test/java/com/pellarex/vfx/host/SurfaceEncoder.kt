package com.pellarex.vfx.host

import android.graphics.SurfaceTexture
import android.media.MediaCodec
import android.opengl.EGLDisplay
import android.opengl.EGLExt
import android.opengl.EGLSurface
import android.view.Surface
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowMediaCodec
import java.util.IdentityHashMap
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The device's video encoder behind an input surface, for Robolectric, which has none there: each
 * frame swapped on an EGL window surface made from the encoder's input surface comes out as one
 * encoded sample (a key frame holding its time) at the presentation time set for it, and the end
 * of the input stream as the end of its output, as the codec reports it. Robolectric's own
 * MediaCodec does the buffer work.
 */
@Implements(MediaCodec::class)
class SurfaceEncoder : ShadowMediaCodec() {

    @RealObject
    private lateinit var codec: MediaCodec

    @Implementation
    protected fun createInputSurface(): Surface = Surface(SurfaceTexture(0)).also { inputs[it] = this }

    @Implementation
    protected fun signalEndOfInputStream() = queue(0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM)

    private fun queue(timeUs: Long, size: Int, flags: Int) {
        // Waits up to 1 s for a free input buffer.
        val index = codec.dequeueInputBuffer(1_000_000)
        // The buffer's first 8 bytes hold the frame time, so each sample carries it. Swap's size 8
        // covers exactly these bytes, and end of stream's size 0 covers none.
        codec.getInputBuffer(index)!!.putLong(timeUs)
        codec.queueInputBuffer(index, 0, size, timeUs, flags)
    }

    @Implements(EGLExt::class)
    class EglTime {
        companion object {
            @JvmStatic
            @Implementation
            fun eglPresentationTimeANDROID(display: EGLDisplay, surface: EGLSurface, timeNs: Long): Boolean {
                // ns to µs, kept per surface and read at its next swap, so it must be set before
                // eglSwapBuffers.
                times[surface] = timeNs / 1000
                return true
            }
        }
    }

    companion object {
        /** EncoderEgl's calls: a window surface made on win, and a swap of a surface. */
        fun window(surface: EGLSurface, win: Any) {
            // Surfaces made on anything but an encoder's input surface are not tracked.
            inputs[win]?.let { windows[surface] = it }
        }

        fun swap(surface: EGLSurface) {
            windows[surface]?.let { encoder ->
                val timeUs = times.getValue(surface)
                encoder.queue(timeUs, 8, MediaCodec.BUFFER_FLAG_KEY_FRAME)
                // Shared by all encoders and only ever appended to, in swap order.
                presented.add(timeUs)
            }
        }

        private val inputs = IdentityHashMap<Any, SurfaceEncoder>()
        private val windows = IdentityHashMap<EGLSurface, SurfaceEncoder>()
        private val times = IdentityHashMap<EGLSurface, Long>()

        /** The times (µs) of the frames presented on an encoder's surface, in order. */
        val presented = CopyOnWriteArrayList<Long>()
    }
}
