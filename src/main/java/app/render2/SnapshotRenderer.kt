/*
 * Renders one layer offscreen and returns it as a Bitmap. All programs are built when the renderer
 * is constructed, which needs a current GL context, and the blur radius is chosen then from the
 * quality level. renderToBitmap draws into a fresh framebuffer-backed texture sized to the layer
 * and may first paint a video frame without blending. It then blends the layer over that frame,
 * reads the pixels back, and releases the framebuffer and the given texture.
 */
package app.render2

import android.graphics.Bitmap
import android.opengl.GLES20
import app.gl.programs.BlurProgram
import app.gl.programs.DrawToScreenProgram
import app.gl.programs.EffectShakeProgram
import app.gl.programs.FontDrawableProgram
import app.gl.programs.GhostEffectProgram
import app.gl.programs.LutFilterProgram
import app.gl.programs.MatteVideoProgram
import app.gl.programs.MirrorsEffectProgram
import app.gl.programs.PointDrawableProgram
import app.gl.programs.TextureUtils
import app.gl.programs.VideoDrawableProgram
import app.render.layer.BaseLayer
import app.render.layer.GlTexture
import com.pellarex.vfx.common.CommonApplication
import java.nio.ByteBuffer
import java.nio.ByteOrder

class SnapshotRenderer {
    val textureRenderer = VideoDrawableProgram()
    val videoProgram: MatteVideoProgram = MatteVideoProgram()
    var blurProgram: BlurProgram = BlurProgram()
    val drawToScreenProgram = DrawToScreenProgram()
    val ghostEffectProgram: GhostEffectProgram = GhostEffectProgram()
    val effectShakeProgram: EffectShakeProgram = EffectShakeProgram()
    val mirrorsEffectProgram: MirrorsEffectProgram = MirrorsEffectProgram()
    val lutFilterProgram: LutFilterProgram = LutFilterProgram()
    val fontDrawableProgram = FontDrawableProgram()
    val pointDrawableProgram = PointDrawableProgram()

    init {
        // Quality level 2 gives a blur radius of 25; every other level gives 15.
        if(CommonApplication.qualityLevel == 2) {
            blurProgram.radius = 25
        } else {
            blurProgram.radius = 15
        }
    }
    fun renderToBitmap(drawable: BaseLayer, textureId: GlTexture?): Bitmap {
        // Four bytes per RGBA pixel, so a 720 × 1280 layer needs 3,686,400 bytes.
        val pixelBuffer = ByteBuffer.allocateDirect(drawable.getHeight() * drawable.getWidth() * 4)
        pixelBuffer.order(ByteOrder.LITTLE_ENDIAN)
        textureRenderer.currentFrame = TextureUtils.createEmptyTexture(drawable.getWidth(), drawable.getHeight())
        textureRenderer.framebuffers = textureRenderer.attachFramebuffer(textureRenderer.currentFrame!!)
        // 清除颜色缓冲区
        GLES20.glClearColor(0f, 0f, 0f, 1f) // 清屏为黑色
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT)

        // 关闭混合功能
        GLES20.glDisable(GLES20.GL_BLEND)

        // 画视频
        if(textureId != null && textureId.id != GLES20.GL_NONE) {
            textureRenderer.drawFrame(textureId)
        }

        // 开启混合功能（这里是用来贴图）
        GLES20.glEnable(GLES20.GL_BLEND)
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA)
        // 画图片
        textureRenderer.drawDrawable(drawable)
        pixelBuffer.rewind()
        // glReadPixels starts at the lower-left corner, so the bitmap's first row holds the
        // framebuffer's bottom row.
        GLES20.glReadPixels(
            0, 0, drawable.getWidth(), drawable.getHeight(),
            GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixelBuffer
        )
        val output =
            Bitmap.createBitmap(drawable.getWidth(), drawable.getHeight(), Bitmap.Config.ARGB_8888)
        pixelBuffer.rewind()
        output.copyPixelsFromBuffer(pixelBuffer)
        textureRenderer.cleanup()
        // The passed texture is deleted here, so the caller must not use it after this call.
        if (textureId != null) {
            GLES20.glDeleteTextures(1, intArrayOf(textureId.id), 0)
        }
        return output
    }
}
