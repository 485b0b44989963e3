/*
 * Drives the video renderer without a view. Setup stores a clip, builds the renderer for it at
 * 160×120, and calls the two surface callbacks with null arguments, as a GL view would. Each draw
 * then sets the playhead, renders one frame and reads back the layers the sticker renderer built.
 * The one test adds two stickers and an effect with different time ranges. It checks which of them
 * become layers at 500 ms, their order and GL programs, and that a captured frame matches the
 * 720×1280 surface.
 */
package com.pellarex.vfx.render

import android.graphics.Bitmap
import android.graphics.PointF
import android.util.Size
import app.gl.programs.FontDrawableProgram
import app.gl.programs.GhostEffectProgram
import app.gl.programs.VideoDrawableProgram
import app.render.layer.AnimatedLayer
import app.render.layer.BaseLayer
import app.render.layer.EffectLayer
import app.vfx.render.BitmapKeyFrame
import app.vfx.render.BitmapRenderModel
import app.vfx.render.EffectType
import app.vfx.render.EmptyRenderModel
import com.pellarex.vfx.host.AppState
import com.pellarex.vfx.host.Media
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.nio.FloatBuffer

@RunWith(RobolectricTestRunner::class)
class VFXRenderTest {

    private lateinit var render: VFXRender

    @Before
    fun open() {
        AppState.reset()
        val clip = Media.putVideo("clip.mp4", "DCIM/clip.mp4")
        render = VFXRender(clip.absolutePath, Size(160, 120))
        // The host's part: the GL view would call these once it has a surface.
        render.onSurfaceCreated(null, null)
        // 720×1280 is the surface size that the captured frame is later expected to match.
        render.onSurfaceChanged(null, 720, 1280)
    }

    private fun sticker(id: String, range: ClosedRange<Float>): BitmapRenderModel {
        // Four x,y corner pairs of a 200-pixel square from (100,100) to (300,300). The single key
        // frame at time 0 is centred at (200,200), the middle of those corners.
        val corners = floatArrayOf(100f, 100f, 300f, 100f, 100f, 300f, 300f, 300f)
        return BitmapRenderModel(id, corners, arrayListOf(BitmapKeyFrame(0, corners, 0f, 1f, PointF(200f, 200f))), 0, 1f, range,
            Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888), null, null)
    }

    /**
     * Copies the buffer's whole capacity through a duplicate rewound to 0. The layer's own buffer
     * position is left untouched, and two buffers can be compared by content.
     */
    private fun floats(buffer: FloatBuffer) = FloatArray(buffer.capacity()).also { buffer.duplicate().apply { position(0) }.get(it) }

    /**
     * Sets the playhead, draws one frame and returns the first element of each layer pair. The
     * second element, the GL program, is read separately by the test.
     */
    private fun drawAt(position: Int): List<Any> {
        render.renderState = position
        render.onDrawFrame(null)
        return render.stickerRenderer.layers.map { it.first }
    }

    @Test
    fun aFrameDrawsTheVideoThenEachModelAndEffectActiveAtItsTime() {
        val text = sticker("text-1", 0f..1000f)
        render.filterChain.models.add(text)
        // Its 3000–4000 range starts after the drawn time of 500, so it must not produce a layer.
        render.filterChain.models.add(sticker("later", 3000f..4000f))
        render.filterChain.effects.add(EmptyRenderModel(EffectType.GHOST, 0f..1500f, "ghost-1"))

        val layers = drawAt(500)

        // The expected order is the video's base layer, then the active sticker, then the ghost
        // effect, whose 0–1500 range covers 500.
        assertEquals(listOf(BaseLayer::class.java, AnimatedLayer::class.java, EffectLayer::class.java), layers.map { it.javaClass })
        assertEquals(listOf(VideoDrawableProgram::class.java, FontDrawableProgram::class.java, GhostEffectProgram::class.java),
            render.stickerRenderer.layers.map { it.second.javaClass })
        // The sticker layer's vertices must equal what the model builds for time 500 against the
        // renderer's ortho cube, compared value by value.
        assertTrue(floats((layers[1] as AnimatedLayer).vertexBuffer).contentEquals(floats(text.buildVertices(render.stickerRenderer.orthoCube, 500))))

        val frame = render.captureFrame().blockingFirst()
        assertEquals(720 to 1280, frame.width to frame.height)
    }
}
