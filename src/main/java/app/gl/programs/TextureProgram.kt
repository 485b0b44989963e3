/*
 * Base for the layer shader programs. It compiles a pass-through program that copies a texture
 * onto a fixed quad, and it manages an offscreen target for subclasses. draw() can replace
 * currentFrame with an empty texture sized to the layer and attach it as the framebuffer, then
 * lets the subclass render through drawDrawable, then calls cleanup() to unbind and delete the
 * framebuffer while keeping the texture. drawFrame() can later sample currentFrame, or any other
 * texture, onto that quad. Every GL call, including those in init, needs a current GL context on
 * the calling thread.
 */
package app.gl.programs

import android.opengl.GLES20
import app.render.GlUtil
import app.render.layer.GlTexture
import app.render.layer.Layer

abstract class TextureProgram : TextureUtils() {
    private var programHandle = 0
    private var aPositionHandle = 0
    private var sTextureHandle = 0
    protected var aTextureCoordHandle = 0

    /**
     * Holds the result of the last offscreen pass. It outlives cleanup and is deleted only when
     * the next isNextPass draw replaces it.
     */
    var currentFrame: GlTexture? = null
    /**
     * Starts as a single 0, and glDeleteFramebuffers silently ignores the name 0.
     */
    var framebuffers = IntArray(1)

    init {
        programHandle = GlUtil.createProgram(vertexShader, fragmentShader)
        if (programHandle == 0) {
            throw RuntimeException("Unable to create program")
        }

        // get locations of attributes and uniforms
        aPositionHandle = GLES20.glGetAttribLocation(programHandle, "aPosition")
        GlUtil.checkLocation(aPositionHandle, "aPosition")
        sTextureHandle = GLES20.glGetUniformLocation(programHandle, "sTexture")
        GlUtil.checkLocation(sTextureHandle, "sTexture")
        aTextureCoordHandle = GLES20.glGetAttribLocation(programHandle, "aTextureCoord")
        GlUtil.checkLocation(aTextureCoordHandle, "aTextureCoord")
    }

    /**
     * When isNextPass is true, the texture of the previous such pass is deleted, and a texture the
     * size of the drawable is created and attached as the framebuffer before drawing. Either way,
     * cleanup deletes whatever id the framebuffers array holds.
     */
    fun draw(drawable: Layer, isNextPass: Boolean) {
        if (isNextPass) {
            currentFrame?.let { TextureUtils.deleteTexture(it.id) }
            // If createEmptyTexture returns null, nothing is attached, and the subclass draws into
            // whichever framebuffer is currently bound.
            currentFrame = TextureUtils.createEmptyTexture(drawable.getWidth(), drawable.getHeight())
            if (currentFrame != null) {
                framebuffers = attachFramebuffer(currentFrame!!)
            }
        }
        drawDrawable(drawable)
        cleanup()
    }

    abstract fun drawDrawable(drawable: Layer)


    /**
     * This is open so subclasses can release extra state. The default framebuffer is bound before
     * deletion, so GL never has to delete the framebuffer that is currently bound.
     */
    open fun cleanup() {
        GLES20.glUseProgram(0)
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0)
        GLES20.glDeleteFramebuffers(1, framebuffers, 0)
    }

    fun drawFrame(texture: GlTexture?) {
        if (texture == null) return

        GLES20.glUseProgram(programHandle)

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0)
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture.id)
        GLES20.glUniform1i(sTextureHandle, 0)

        GLES20.glEnableVertexAttribArray(aPositionHandle)
        GlUtil.checkGlError("glEnableVertexAttribArray")

        // The vertex shader uses these 3-float positions (12-byte stride) as clip-space
        // coordinates with no matrix, so the quad lands exactly where its coordinates place it.
        GLES20.glVertexAttribPointer(
            aPositionHandle, 3, GLES20.GL_FLOAT, false,
            3 * 4, Layer.FULL_QUAD_VERTICES
        )
        GlUtil.checkGlError("glVertexAttribPointer")

        GLES20.glEnableVertexAttribArray(aTextureCoordHandle)
        GlUtil.checkGlError("glEnableVertexAttribArray")
        GLES20.glVertexAttribPointer(
            aTextureCoordHandle, 2, GLES20.GL_FLOAT, false,
            2 * 4, Layer.TEXTURE_COORDS
        )
        GlUtil.checkGlError("glVertexAttribPointer")

        // The count is fixed at 4 because the shared quad is drawn as one triangle strip.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)
        // These Layer buffers are shared statics, so they are rewound for the next program that
        // reads them from position 0.
        Layer.FULL_QUAD_VERTICES.rewind()
        Layer.TEXTURE_COORDS.rewind()

        // Done -- disable vertex array, texture, and program.
        GLES20.glDisableVertexAttribArray(aPositionHandle)
        GLES20.glDisableVertexAttribArray(aTextureCoordHandle)
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0)
        GLES20.glUseProgram(0)
    }

    abstract fun drawWithFrame(texture: GlTexture?, drawable: Layer)


    companion object {
        // Passes position and texture coordinates straight through. Any transform must be baked
        // into the vertex data.
        private const val vertexShader = "\n        attribute vec4 aPosition;\n" +
                "        attribute vec4 aTextureCoord;\n" +
                "        varying vec2 vTextureCoord;\n" +
                "        void main() {\n" +
                "            gl_Position = aPosition;\n" +
                "            vTextureCoord = aTextureCoord.xy;\n" +
                "        }"

        private const val fragmentShader = "#extension GL_OES_EGL_image_external : require\n" +
                "        precision mediump float;\n" +
                "        varying vec2 vTextureCoord;\n" +
                "        uniform sampler2D sTexture;\n" +
                "        void main() {\n" +
                "                gl_FragColor =  texture2D(sTexture, vTextureCoord);\n" +
                "        }"
    }
}
