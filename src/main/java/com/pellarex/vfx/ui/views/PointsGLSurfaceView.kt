/*
 * Renders a background bitmap texture with a stroke of glow-textured points on top, redrawing only
 * on request. initView must run first: it selects GLES 2, installs Render, switches to
 * render-when-dirty and decodes the point texture. Setters for vertexArray, color and pointSize
 * request a redraw, and backgroundTextureBitmap queues its texture upload onto the GL thread. On
 * that thread, onSurfaceChanged sets the viewport and projection, uploads the point texture and
 * builds both programs. onDrawFrame clears the screen, rebuilds both layers in prepareDrawable,
 * draws the background opaque and then the points with alpha blending.
 */
package com.pellarex.vfx.ui.views

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.PointF
import android.graphics.Rect
import android.opengl.GLES20
import android.opengl.GLSurfaceView
import android.util.AttributeSet
import android.util.Log
import app.render.GlUtil
import app.render.PathPoints
import app.render.layer.AnimatedLayer
import app.render.layer.ColorLayer
import app.render.layer.Layer
import app.gl.programs.FontDrawableProgram
import app.gl.programs.PointDrawableProgram
import app.gl.programs.TextureUtils
import app.render2.ScreenProjection
import app.media.Analytics
import com.pellarex.ultrafx.R
import javax.microedition.khronos.egl.EGLConfig
import javax.microedition.khronos.opengles.GL10

/**
 * @Description 使用OpenGL渲染点线的GLSurfaceView
 */
class PointsGLSurfaceView(context: Context, attrs: AttributeSet) : GLSurfaceView(context, attrs) {


    /**
     * Holds the viewport, vertex coordinates and MVP matrix that both layers share; its viewport
     * is set in onSurfaceChanged.
     */
    val orthoCube: ScreenProjection = ScreenProjection()
    var backgroundTextureBitmap: Bitmap? = null
        set(value) {
            // 在GL线程中创建纹理
            queueEvent {
                // A null value leaves the current texture id in place.
                if (value != null) {
                    // The previous background's texture is deleted (GL ignores a name of 0).
                    TextureUtils.deleteTexture(backgroundTextureId)
                    // This runs on the GL thread, where a GL context is current.
                    backgroundTextureId = TextureUtils.createTextureFromBitmap(value)
                }
            }
            // The field is set at once, before the queued upload has run.
            field = value
        }

    /**
     * 0 means no texture yet, and prepareDrawable tests for that.
     */
    private var backgroundTextureId = 0
    private var bitmapDrawable: AnimatedLayer? = null
    private var bitmapDrawableProgram: FontDrawableProgram? = null

    private var pointDrawable: ColorLayer? = null
    private var pointDrawableProgram: PointDrawableProgram? = null

    fun initView() {
        setEGLContextClientVersion(2)
        setRenderer(Render())
        // Frames are drawn only after requestRender, which is why each setter below calls it.
        renderMode = RENDERMODE_WHEN_DIRTY

        // Decoded here, but it is uploaded in onSurfaceChanged, where the GL context exists.
        textureBitmap = BitmapFactory.decodeResource(resources, R.drawable.glow5)

        requestRender()
    }

    var vertexArray: FloatArray? = null
        set(value) {
            field = value
            requestRender()
        }

    var color = Color.RED
        set(value) {
            field = value
            requestRender()
        }

    private var textureBitmap: Bitmap? = null
    private var textureId: Int = 0

    companion object {
        const val DEFAULT_POINT_SIZE = 40F
        const val INNER_LINE_FACTOR = 0.25f
    }


    /**
     * Used by ColorLayer and by flattenPoints; changing it does not re-flatten an existing
     * vertexArray.
     */
    var pointSize = DEFAULT_POINT_SIZE
        set(value) {
            field = value
            requestRender()
            Log.d("PointsGLSurfaceView", "pointSize: $pointSize")
        }

    /**
     * 在准备工作完成时为要绘制的对象创建它们
     */
    private fun prepareDrawable() {
        // 为位图创建纹理
        if (backgroundTextureId == 0) {
            // Uploads here if no queued upload has set an id yet.
            backgroundTextureBitmap?.let {
                backgroundTextureId = TextureUtils.createTextureFromBitmap(it)
            }

        }

        // 创建一个可绘制
        if (backgroundTextureId != 0) {
            // 创建视口绘图层
            bitmapDrawable = AnimatedLayer(
                    orthoCube.viewport.width(), orthoCube.viewport.height(),
                    GlUtil.toFloatBuffer(orthoCube.vertexCoords),
                    3,
                    orthoCube.mvpMatrix,
                    GlUtil.defaultFloats(),
                    GlUtil.defaultFloats(),
                    Layer.FLIPPED_TEXTURE_COORDS,
                    backgroundTextureId)
        }

        // Needs both the glow texture from onSurfaceChanged and a vertex array; without either,
        // pointDrawable keeps its previous value.
        if (textureId != 0 && vertexArray != null) {
            // Rebuilt on every frame, so new vertexArray, color or pointSize values show on the
            // next render.
            pointDrawable = ColorLayer(
                orthoCube.viewport.width(),
                orthoCube.viewport.height(),
                GlUtil.toFloatBuffer(vertexArray!!),
                2,
                orthoCube.mvpMatrix,
                GlUtil.defaultFloats(),
                textureId,
                Analytics.blendColor(0.14f, color),
                pointSize
            )
        }
    }

    /**
     * @description 初始化一条示例线条的顶点数组
     */
    fun initTemplateLineVertexArray() {
        // Four points in 0..1 space forming a zigzag, with x going from 0.1 to 0.9 and y
        // alternating between 0.7 and 0.3.
        val templatePoints = listOf(
            Analytics.pathOf(
                PointF(0.1f, 0.7f), // 第一个点
                PointF(0.3f, 0.3f),
                PointF(0.6f, 0.7f),
                PointF(0.9f, 0.3f)
            )
        )
        val templatePointArray = Analytics.pathsOf(
            *templatePoints.toTypedArray()
        )
        // Uses the view's current pixel size, which is 0 by 0 before layout, so this belongs after
        // layout; the setter also requests a render.
        vertexArray = PathPoints.flattenPoints(templatePointArray,width,height,pointSize)
    }


    inner class Render : GLSurfaceView.Renderer {

        /**
         * All GL setup waits for onSurfaceChanged.
         */
        override fun onSurfaceCreated(gl: GL10?, config: EGLConfig?) {
        }



        /**
         * Runs on each size change, and each run uploads a new point texture and creates new
         * programs.
         */
        override fun onSurfaceChanged(gl: GL10?, width: Int, height: Int) {
            GLES20.glViewport(0, 0, width, height)

            // 设置视图
            orthoCube.viewport = Rect(0, 0, width, height)

            textureBitmap?.let {
                textureId = TextureUtils.createTextureFromBitmap(it)
            }

            bitmapDrawableProgram = FontDrawableProgram()
            pointDrawableProgram = PointDrawableProgram()

        }

        override fun onDrawFrame(gl: GL10?) {
            // A failed frame is logged and dropped so the render thread keeps running.
            try {
                Log.d("PointsSurfaceView", "start: ${System.currentTimeMillis()}")

                // The channels are unpacked by shifts, e.g. red 0x31 gives 49/255 ≈ 0.19.
                val backgroundColor = Color.parseColor("#ff31313a")
                GLES20.glClearColor(
                    (backgroundColor shr 16 and 0xFF)/255f,
                    (backgroundColor shr 8 and 0xFF)/255f,
                    (backgroundColor and 0xFF)/255f,
                    1f
                )
                // 清理屏幕
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT)

                // 绘制
                GLES20.glDisable(GLES20.GL_BLEND)
                prepareDrawable()

                // Blending is still off here, so the background overwrites the clear color.
                if (bitmapDrawable != null && bitmapDrawableProgram != null) {
                    bitmapDrawableProgram?.draw(bitmapDrawable!!, false)
                }

                // Blending is switched on only for the points, so their alpha mixes over the
                // background.
                GLES20.glEnable(GLES20.GL_BLEND)
                GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA)

                if (pointDrawable != null && pointDrawableProgram != null) {
                    pointDrawableProgram?.draw(pointDrawable!!, false)
                }
                Log.d("PointsSurfaceView", "end: ${System.currentTimeMillis()}")
            } catch (e: Exception) {
                Log.e("PointsSurfaceView", "frame failed", e)
            }
        }

    }
}
