package com.pellarex.vfx.render

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Rect
import android.opengl.GLES20
import android.util.Size
import app.gl.programs.TextureProgram
import app.gl.programs.TextureUtils
import app.render.GlUtil
import app.render.filter.StickerFilter
import app.render.layer.AnimatedLayer
import app.render.layer.BaseLayer
import app.render.layer.ColorLayer
import app.render.layer.EffectLayer
import app.render.layer.GlTexture
import app.render.layer.ImageLayer
import app.render.layer.Layer
import app.render.layer.MatrixLayer
import app.render.layer.TexturedLayer
import app.render.layer.TexturedQuad
import app.render2.ScreenProjection
import app.render2.SnapshotRenderer
import app.res.GridType
import app.vfx.core.render.audio.VideoSource
import app.vfx.render.BitmapRenderModel
import app.vfx.render.EffectType
import app.vfx.render.EmptyRenderModel
import app.vfx.render.PointLineRenderModel
import app.vfx.render.RenderModel
import blur.AspectRatio
import blur.blurBackgroundVertices
import blur.cropTextureCoords
import com.pellarex.ultrafx.R
import com.pellarex.vfx.common.CommonApplication
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Composes one frame on the GL thread: the source video (on a blurred copy of itself when the
 * canvas has another ratio), then each model active at the frame's time, each effect, and the LUT.
 */
class StickerRenderer {
    var videoSource: VideoSource? = null
    var videoSize = Size(0, 0)
    var displayArea: Rect? = null
    var models = CopyOnWriteArrayList<RenderModel>()
    var effects = CopyOnWriteArrayList<EmptyRenderModel>()
    var filter: Bitmap? = null
    var aspectRatio: AspectRatio? = null
    /**
     * Its viewport is the canvas size every frame is composed at.
     */
    val orthoCube = ScreenProjection()

    /** The layers of the last frame composed, with the program that drew each. */
    val layers = ArrayList<Pair<Layer, TextureProgram>>()

    private var programs: SnapshotRenderer? = null
    private val bitmapTextures = HashMap<String, Int>()
    private var glowTexture = 0
    private var lutTexture = 0
    private var lutBitmap: Bitmap? = null

    /** Opens the source video and gives it an external texture; on the GL thread. */
    fun initVideoSource(size: Size, area: Rect?, path: String, startPosition: Int) {
        videoSize = size
        displayArea = area
        // The previous source's player and texture are freed before a new one replaces them.
        videoSource?.release()
        videoSource = VideoSource(path).apply {
            attach(TextureUtils.createExternalTexture())
            player.seekTo(startPosition)
        }
    }

    fun setViewport(width: Int, height: Int) {
        orthoCube.viewport = Rect(0, 0, width, height)
    }

    /**
     * Made on first use, which has to be on the GL thread. The glow texture is uploaded once, with
     * it.
     */
    private fun programs() = programs ?: SnapshotRenderer().also {
        programs = it
        glowTexture = TextureUtils.createTextureFromBitmap(
            BitmapFactory.decodeResource(CommonApplication.ins.resources, R.drawable.glow5)
        )
    }

    /** Tells the renderer to upload the model's bitmap again. */
    fun invalidateBitmap(uniqueId: String) {
        // The next frame that draws the model uploads its bitmap again.
        bitmapTextures.remove(uniqueId)?.let { TextureUtils.deleteTexture(it) }
    }

    /** The frame at frameTime (ms), as a texture of the canvas size. */
    fun render(frameTime: Int): GlTexture? {
        val programs = programs()
        val width = orthoCube.viewport.width()
        val height = orthoCube.viewport.height()
        // The full-canvas quad: backgrounds, effects and the LUT are drawn on it.
        val canvas = GlUtil.createFloatBuffer(orthoCube.vertexCoords)
        val video = videoSource
        val ratio = aspectRatio
        // Layers are rebuilt for every frame.
        layers.clear()
        var frame: GlTexture? = null
        // Each layer draws over the texture the previous one made; the first one gets null.
        fun draw(layer: Layer, program: TextureProgram) {
            layers.add(layer to program)
            frame = layer.draw(program, frame)
        }
        // The video's texture transform, taken when there is a surface texture.
        val textureMatrix = GlUtil.createMatrix().also { video?.surfaceTexture?.getTransformMatrix(it) }
        // With a canvas ratio, a blurred and cropped copy of the video fills the canvas first, and
        // the video goes over it at its own ratio.
        if (ratio != null) {
            draw(TexturedLayer(width, height, canvas, 3, orthoCube.mvpMatrix, GlUtil.createMatrix(), textureMatrix,
                GlUtil.createFloatBuffer(cropTextureCoords(videoSize, orthoCube)), video?.textureId ?: 0), programs.blurProgram)
        }
        // Without a canvas ratio, the video fills the canvas.
        val videoVertices = if (ratio != null) GlUtil.createFloatBuffer(blurBackgroundVertices(videoSize, ratio)) else canvas
        draw(BaseLayer(width, height, videoVertices, 3, orthoCube.mvpMatrix, GlUtil.createMatrix(), textureMatrix,
            Layer.DEFAULT_TEXTURE_COORDS, video?.textureId ?: 0), programs.textureRenderer)
        // List order is drawing order: a later model covers an earlier one.
        for (model in models) {
            // Ranges are in ms, as floats; a model outside the frame's time isn't drawn.
            if (frameTime.toFloat() !in model.range) continue
            val vertices = model.buildVertices(orthoCube, frameTime)
            when (model) {
                is BitmapRenderModel -> draw(AnimatedLayer(width, height, vertices, 3, orthoCube.mvpMatrix,
                    GlUtil.createMatrix(), GlUtil.createMatrix(), Layer.TEXTURE_COORDS, bitmapTexture(model)), programs.fontDrawableProgram)
                is PointLineRenderModel -> draw(ColorLayer(width, height, vertices, 2, orthoCube.mvpMatrix,
                    GlUtil.createMatrix(), glowTexture, model.colorSize.color, model.colorSize.pointSize), programs.pointDrawableProgram)
                is StickerFilter -> draw(TexturedQuad(width, height, vertices, 3, orthoCube.mvpMatrix, GlUtil.createMatrix(),
                    GlUtil.createMatrix(), Layer.DEFAULT_TEXTURE_COORDS, model.videoSource?.textureId ?: 0), programs.videoProgram)
            }
        }
        // Effects come after all models, so they act on the composed frame stickers included.
        for (effect in effects) {
            if (frameTime.toFloat() !in effect.range) continue
            val program = when (effect.type) {
                EffectType.GHOST -> programs.ghostEffectProgram
                EffectType.SHAKE -> programs.effectShakeProgram
                EffectType.Mirror3 -> programs.mirrorsEffectProgram.also { it.setMirrorType(GridType.THREE) }
                EffectType.Mirror4 -> programs.mirrorsEffectProgram.also { it.setMirrorType(GridType.FOUR) }
                EffectType.Mirror9 -> programs.mirrorsEffectProgram.also { it.setMirrorType(GridType.NINE) }
            }
            // The effects animate with the time spent in their range, in seconds.
            draw(EffectLayer(width, height, canvas, 3, orthoCube.mvpMatrix, GlUtil.createMatrix(), GlUtil.createMatrix(),
                Layer.DEFAULT_TEXTURE_COORDS, frame?.id ?: 0, (frameTime - effect.range.start) / 1000f, effect.type), program)
        }
        // The LUT comes last, so it colours everything drawn before it.
        filter?.let { lut ->
            if (lut !== lutBitmap) {
                if (lutTexture != 0) TextureUtils.deleteTexture(lutTexture)
                lutTexture = TextureUtils.createTextureFromBitmap(lut)
                lutBitmap = lut
            }
            draw(MatrixLayer(width, height, canvas, 3, orthoCube.mvpMatrix, GlUtil.createMatrix(), GlUtil.createMatrix(),
                Layer.DEFAULT_TEXTURE_COORDS, frame?.id ?: 0, lutTexture), programs.lutFilterProgram)
        }
        return frame
    }

    /**
     * A model's bitmap is uploaded once per id, until invalidateBitmap removes it.
     */
    private fun bitmapTexture(model: BitmapRenderModel): Int =
        bitmapTextures.getOrPut(model.uniqueId) { TextureUtils.createTextureFromBitmap(model.bitmap) }

    /** Draws a composed frame on the current surface, and frees it. */
    fun drawToScreen(frame: GlTexture) {
        val width = orthoCube.viewport.width()
        val height = orthoCube.viewport.height()
        // The viewport is set back to the full canvas before drawing on the surface.
        GLES20.glViewport(0, 0, width, height)
        programs().drawToScreenProgram.prepareDrawable(ImageLayer(width, height, textureId = frame.id))
    }

    /** The frame at frameTime as a Bitmap of the canvas size. */
    fun snapshot(frameTime: Int): Bitmap {
        val frame = render(frameTime)
        return programs().renderToBitmap(BaseLayer(orthoCube.viewport.width(), orthoCube.viewport.height()), frame)
    }

    /**
     * On the GL thread: it deletes textures.
     */
    fun release() {
        videoSource?.release()
        videoSource = null
        bitmapTextures.values.forEach { TextureUtils.deleteTexture(it) }
        bitmapTextures.clear()
    }
}
