/*
 * Renders one filter preview offscreen. It builds an EGL context with a pbuffer the size of the
 * adapter's source bitmap, uploads the source and the filter's lookup bitmap as textures, and
 * draws them through LutFilterProgram. It then reads the pixels into a new ARGB_8888 bitmap and
 * releases the context. The result is cached in the adapter, its name is cleared from
 * loadingNames, and a BitmapPreviewRunnable is posted to the row's view.
 */
package app.effects.ui

import android.graphics.Bitmap
import android.opengl.EGL14
import android.opengl.EGLSurface
import android.opengl.GLES20
import android.util.Log
import android.view.View
import app.render.EglBlurContext
import app.render.GlUtil
import app.gl.programs.LutFilterProgram
import app.render.layer.MatrixLayer
import app.render.layer.Layer
import java.nio.Buffer
import java.nio.FloatBuffer
import java.nio.IntBuffer

class FilterPreviewTask(
    val bitmap: Bitmap,
    val view: View,
    val holder: FilterPreviewAdapter.FilterViewHolder,
    val filterName: String
) : () -> Unit {
    override fun invoke() {
        val previewContext = EglBlurContext()
        previewContext.filterBitmap = bitmap
        val originBitmap = holder.filterAdapter.originBitmap
        val width: Int = originBitmap.getWidth()
        val height: Int = originBitmap.getHeight()
        val previewBitmap = Bitmap.createBitmap(
            originBitmap.width,
            originBitmap.height,
            Bitmap.Config.ARGB_8888
        )
        try {
            val attribList = intArrayOf(
                EGL14.EGL_WIDTH, width,
                EGL14.EGL_HEIGHT, height,
                EGL14.EGL_NONE
            )
            val eglSurface: EGLSurface? = EGL14.eglCreatePbufferSurface(
                previewContext.display,
                previewContext.config,
                attribList,  /* offset of the first element in attribList */0
            )
            // A missing surface aborts through the catch below, which logs it, and the context is
            // still released.
            if (eglSurface == null) {
                throw RuntimeException("surface was null")
            }
            previewContext.makeCurrent(eglSurface)
            val inputTexture: Int = previewContext.createTexture(originBitmap)
            var mFilterTextureId = 0
            if (previewContext.filterBitmap != null) {
                mFilterTextureId = previewContext.createTexture(previewContext.filterBitmap!!)
            }
            val textureEffect = LutFilterProgram()
            val mGLVertexBuffer: FloatBuffer = EglBlurContext.vertexBuffer
            val mGLTextureBuffer = GlUtil.createMatrix()
            val mGLTextureBufferFilter = GlUtil.createMatrix()
            val mGLTextureBufferOES = GlUtil.createMatrix()
            val mTextureBuffer: FloatBuffer = Layer.DEFAULT_TEXTURE_COORDS
            val layer = MatrixLayer(
                width, height,
                mGLVertexBuffer,
                2,
                mGLTextureBuffer, mGLTextureBufferFilter, mGLTextureBufferOES,
                mTextureBuffer, inputTexture, mFilterTextureId
            )
            // Clearing to opaque black first gives the read-back a defined background wherever the
            // draw leaves pixels untouched.
            GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f)
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT)
            GLES20.glDisable(GLES20.GL_BLEND)
            textureEffect.draw(layer, false)
            EGL14.eglSwapBuffers(previewContext.display, eglSurface)
            // One Int per pixel holds the four RGBA bytes. For example, 100x50 gives 5000 ints or
            // 20000 bytes, exactly what an ARGB_8888 bitmap of that size takes.
            val ib = IntBuffer.allocate(width * height)
            (ib as Buffer).rewind()
            GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, ib)
            (ib as Buffer).rewind()
            // Both rewinds keep the buffer's position at zero, where the read and this copy expect
            // to start.
            previewBitmap.copyPixelsFromBuffer(ib)
            GLES20.glDeleteTextures(1, intArrayOf(inputTexture), 0)
            GLES20.glDeleteTextures(1, intArrayOf(mFilterTextureId), 0)
        } catch (e: Throwable) {
            Log.e(EglBlurContext.TAG, "Blur the bitmap error", e)
        } finally {
            // Released in finally so the EGL context is freed on success and on failure.
            previewContext.release()
        }
        // These steps run on both paths, so loadingNames is cleared even if rendering threw.
        holder.filterAdapter.bitmapCache[filterName] = previewBitmap
        holder.filterAdapter.loadingNames.remove(filterName)
        holder.itemView.post(BitmapPreviewRunnable(this, previewBitmap))
    }
}
