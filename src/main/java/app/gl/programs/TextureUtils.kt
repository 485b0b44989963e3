/*
 * Creates GL texture objects (external OES, bitmap-backed and empty RGBA) and wraps a texture in a
 * framebuffer so that draws render into it. The companion functions return raw names or a
 * GlTexture and need a current GL context on the calling thread. attachFramebuffer leaves its
 * framebuffer bound and returns its name, and the caller must delete it, as
 * BlurProgram.drawWithFrame does after its second pass.
 */
package app.gl.programs

import android.graphics.Bitmap
import android.opengl.GLES11Ext
import android.opengl.GLES20
import android.opengl.GLUtils
import app.render.GlUtil
import app.render.layer.GlTexture
import app.render.layer.Layer

abstract class TextureUtils {

    /**
     * An empty hook that subclasses may override.
     */
    open fun prepareDrawable(drawable: Layer) {}

    companion object {

        /**
         * OES external textures accept only CLAMP_TO_EDGE wrapping and NEAREST or LINEAR
         * minification, which these settings meet. The texture is left bound to the external
         * target on return.
         */
        fun createExternalTexture(): Int {
            val textures = IntArray(1)
            GLES20.glGenTextures(1, textures, 0)
            GlUtil.checkGlError("glGenTextures")
            val texId = textures[0]
            GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, texId)
            GlUtil.checkGlError("glBindTexture $texId")
            GLES20
                .glTexParameterf(
                    GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER,
                    GLES20.GL_NEAREST.toFloat()
                )
            GLES20
                .glTexParameterf(
                    GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER,
                    GLES20.GL_LINEAR.toFloat()
                )
            GLES20
                .glTexParameteri(
                    GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S,
                    GLES20.GL_CLAMP_TO_EDGE
                )
            GLES20
                .glTexParameteri(
                    GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T,
                    GLES20.GL_CLAMP_TO_EDGE
                )
            GlUtil.checkGlError("glTexParameter")
            return texId
        }

        /**
         * GLUtils.texImage2D takes the format and size from the bitmap; the texture is unbound
         * before its name is returned.
         */
        fun createTextureFromBitmap(bitmap: Bitmap): Int {
            val textures = IntArray(1)
            GLES20.glGenTextures(1, textures, 0)
            GlUtil.checkGlError("glGenTextures")
            val texId = textures[0]
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texId)
            GlUtil.checkGlError("glBindTexture $texId")
            GLES20.glTexParameterf(
                GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER,
                GLES20.GL_NEAREST.toFloat()
            )
            GLES20.glTexParameterf(
                GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER,
                GLES20.GL_LINEAR.toFloat()
            )
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE)
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE)
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0)
            GlUtil.checkGlError("glTexParameter")
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0)
            return texId
        }

        fun createEmptyTexture(width: Int, height: Int): GlTexture {
            val textures = IntArray(1)
            GLES20.glGenTextures(1, textures, 0)
            val texId = textures[0]
            // If glGenTextures yields 0, setup is skipped, but a GlTexture with id 0 is still
            // returned.
            if (texId != 0) {
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texId)
                GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE)
                GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE)
                GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST.toFloat())
                GLES20.glTexParameterf(
                    GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER,
                    GLES20.GL_NEAREST.toFloat()
                )
                // Null data allocates storage of width*height*4 bytes without filling it; the
                // first draw into it supplies the contents.
                GLES20.glTexImage2D(
                    GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0, GLES20.GL_RGBA,
                    GLES20.GL_UNSIGNED_BYTE, null
                )
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0)
            }

            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0)
            return GlTexture(texId, width, height)
        }

        fun deleteTexture(texId: Int) {
            GLES20.glDeleteTextures(1, intArrayOf(texId), 0)
        }
    }

    /**
     * Attaches mip level 0 of the texture as colour attachment 0 and returns the framebuffer name,
     * which the caller must delete.
     */
    fun attachFramebuffer(texture: GlTexture): IntArray {
        val frameBuffers = IntArray(1)
        GLES20.glGenFramebuffers(1, frameBuffers, 0)
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffers[0])
        GLES20.glFramebufferTexture2D(
            GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D,
            texture.id, 0
        )
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffers[0])
        return frameBuffers
    }
}
