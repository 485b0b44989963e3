/*
 * The abstract base of every drawable layer. Its one rendering routine, draw, composites the layer
 * over the previous frame into a newly allocated texture and returns it, so layers can be chained
 * by passing each result into the next call. Subclasses override the size accessors to control the
 * output size. The companion holds shared quad vertex and texture-coordinate buffers used as
 * constructor defaults.
 */
package app.render.layer

import android.opengl.GLES20
import app.render.GlUtil
import app.gl.programs.TextureProgram
import app.gl.programs.TextureUtils
import java.nio.FloatBuffer

abstract class Layer(
    private var width: Int,
    private var height: Int,
    vertexBuffer: FloatBuffer,
    coordsPerVertex: Int,
    projectionMatrix: FloatArray,
    modelMatrix: FloatArray
) {

    open fun setWidth(width: Int) {
        this.width = width
    }
    open fun setHeight(height: Int) {
        this.height = height
    }
    open fun getWidth() = width
    open fun getHeight() = height

    // Renders this drawable over [frame] into a new texture; [frame] is deleted afterwards.
    fun draw(program: TextureProgram, frame: GlTexture?): GlTexture {
        // The output texture's size comes from the overridable getters, so a subclass with its own
        // size fields sets the result size.
        program.currentFrame =
            TextureUtils.createEmptyTexture(getWidth(), getHeight())
        // The framebuffer is attached before clearing, so glClear wipes the new texture to opaque
        // black.
        program.framebuffers = program.attachFramebuffer(program.currentFrame!!)
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f)
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT)
        // Blending is off while the previous frame is copied, so its pixels, alpha included, land
        // unchanged. Straight-alpha blending is then turned on for the layer drawn on top.
        GLES20.glDisable(GLES20.GL_BLEND)

        if (frame != null) {
            // A frame with id 0 is not copied but is still passed to drawWithFrame and to the
            // deletion below, where OpenGL ignores name 0.
            if (frame.id != 0)
                program.drawFrame(frame)
        }
        GLES20.glEnable(GLES20.GL_BLEND)
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA)

        program.drawWithFrame(frame, this)
        program.cleanup()

        if (frame != null) {
            // The input frame is freed here, so callers must not reuse it; feeding each returned
            // texture into the next draw frees each intermediate.
            GLES20.glDeleteTextures(1, intArrayOf(frame.id), 0)
        }
        return program.currentFrame!!

    }


    companion object {
        /**
         * The corners cover clip space from -1 to 1 as x y z triples, matching the default
         * coordsPerVertex of 3. These buffers are shared by every layer using a default, so
         * changing the contents or position affects them all.
         */
        val FULL_QUAD_VERTICES = GlUtil.createFloatBuffer(
            floatArrayOf(
            -1f, -1f, 0f,  // bottom left
            1f, -1f, 0f,  // bottom right
            -1f, 1f, 0f,  // top left
            1f, 1f, 0f
        ))

        val TEXTURE_COORDS = GlUtil.createFloatBuffer(
            floatArrayOf(
            0f, 0f,  // bottom left
            1f, 0f,  // bottom right
            0f, 1f,  // top left
            1f, 1f
        ))

        val DEFAULT_TEXTURE_COORDS = GlUtil.createFloatBuffer(
            floatArrayOf(
            0f, 0f,  // bottom left
            1f, 0f,  // bottom right
            0f, 1f,  // top left
            1f, 1f
        ))

        /**
         * The v values are inverted compared with TEXTURE_COORDS, which flips the image
         * vertically.
         */
        val FLIPPED_TEXTURE_COORDS = GlUtil.createFloatBuffer(
            floatArrayOf(
            0f, 1f,  // bottom left
            1f, 1f,  // bottom right
            0f, 0f,  // top left
            1f, 0f
        ))
    }
}
