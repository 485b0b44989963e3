/*
 * Draws a BaseLayer's video frame, held in an external OES texture, onto a triangle strip with
 * OpenGL ES 2.0. The init block compiles the shaders from the companion object and looks up their
 * locations. drawDrawable binds the layer's texture to unit 0, loads the projection, model and
 * texture matrices, points the two attributes at the layer's buffers and draws. Each position is
 * transformed by the model matrix first and the projection second, and each texture coordinate
 * passes through the texture matrix before sampling. Construction and drawing need a current GL
 * context on the calling thread.
 */
package app.gl.programs

import android.opengl.GLES11Ext
import android.opengl.GLES20
import android.util.Log
import app.render.GlUtil
import app.render.layer.BaseLayer
import app.render.layer.GlTexture
import app.render.layer.Layer

class VideoDrawableProgram() : TextureProgram() {
     /**
      * The init block throws instead of leaving this at 0, so every draw selects a linked program.
      */
     val programHandle: Int
    /**
     * These are declared above the init block at the end of the class, so their zero initializers
     * run first and init's lookups survive. Moving init above them would reset every location to
     * 0.
     */
    private var uProjectionMatrixLoc = 0
    private var uModelMatrixLoc = 0
    private var uTextureMatrixLoc = 0
    private var aPositionLoc = 0
    private var aTextureCoordLoc = 0
    private var sTextureLoc = 0

    override fun drawWithFrame(frame: GlTexture?, drawable: Layer) {
        drawDrawable(drawable)
    }

    override fun drawDrawable(drawable: Layer) {
        // Any Layer that is not a BaseLayer makes this cast throw.
        val videoLayer = drawable as BaseLayer

        GlUtil.checkGlError("draw start")

        // Select the program.
        GLES20.glUseProgram(programHandle)
        GlUtil.checkGlError("glUseProgram")

        // Bind the external video texture to texture unit 0.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0)
        // External textures use the GL_TEXTURE_EXTERNAL_OES target for both bind and unbind, which
        // matches the samplerExternalOES in the fragment shader; a GL_TEXTURE_2D bind would not
        // feed that sampler.
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, videoLayer.getTextureId())
        GLES20.glUniform1i(sTextureLoc, 0)

        // Latch the projection and model matrices in the uniforms.
        GLES20.glUniformMatrix4fv(uProjectionMatrixLoc, 1, false, videoLayer.getProjectionMatrix(), 0)
        GlUtil.checkGlError("glUniformMatrix4fv")
        GLES20.glUniformMatrix4fv(uModelMatrixLoc, 1, false, videoLayer.getModelMatrix(), 0)
        GlUtil.checkGlError("glUniformMatrix4fv")

        // Copy the texture transformation matrix over.
        GLES20.glUniformMatrix4fv(uTextureMatrixLoc, 1, false, videoLayer.getTextureMatrix(), 0)
        GlUtil.checkGlError("glUniformMatrix4fv")

        // Enable the "aPosition" vertex attribute.
        GLES20.glEnableVertexAttribArray(aPositionLoc)
        GlUtil.checkGlError("glEnableVertexAttribArray")
        // The stride is coordsPerVertex floats of 4 bytes. The vertex count drawn below is
        // capacity / coordsPerVertex: for example, 12 floats at 3 per vertex give 4 vertices.
        GLES20.glVertexAttribPointer(
            aPositionLoc, videoLayer.getCoordsPerVertex(),
            GLES20.GL_FLOAT, false,
            videoLayer.getCoordsPerVertex() * 4, videoLayer.getVertexBuffer()
        )
        GlUtil.checkGlError("glVertexAttribPointer")

        // Enable the "aTextureCoord" vertex attribute.
        GLES20.glEnableVertexAttribArray(aTextureCoordLoc)
        GlUtil.checkGlError("glEnableVertexAttribArray")

        // Prepare the texture coordinates.
        GLES20.glVertexAttribPointer(
            aTextureCoordLoc, 2,
            GLES20.GL_FLOAT, false,
            2 * 4, videoLayer.getTextureBuffer()
        )
        GlUtil.checkGlError("glVertexAttribPointer")

        // Draw the rect.
        GLES20.glDrawArrays(
            GLES20.GL_TRIANGLE_STRIP, 0,
            videoLayer.getVertexBuffer().capacity() / videoLayer.getCoordsPerVertex()
        )
        GlUtil.checkGlError("glDrawArrays")


        // Resets both buffer positions to 0, so the next read of these buffers starts at the first
        // element.
        videoLayer.getVertexBuffer().rewind()
        videoLayer.getTextureBuffer().rewind()

        // Done -- disable vertex array, texture, and program.
        GLES20.glDisableVertexAttribArray(aPositionLoc)
        GLES20.glDisableVertexAttribArray(aTextureCoordLoc)
        // Clears the same external target that was bound above, on unit 0, which is still active.
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 0)

        GLES20.glUseProgram(0)
    }

    /**
     * These values are set when the class is initialised, so the shaders exist before the init
     * block runs, even though init is declared below them.
     */
    companion object {
        private val TAG: String = "VideoDrawableProgram"

        // Simple vertex shader.
        private val VERTEX_SHADER =
            "uniform mat4 uProjectionMatrix;\n" +
                    "        uniform mat4 uModelMatrix;\n" +
                    "        uniform mat4 uTextureMatrix;\n" +
                    "        attribute vec4 aPosition;\n" +
                    "        attribute vec4 aTextureCoord;\n" +
                    "        varying vec2 vTextureCoord;\n" +
                    "        void main() {\n" +
                    "            gl_Position = uProjectionMatrix * uModelMatrix * aPosition;\n" +
                    "            vTextureCoord = (uTextureMatrix * aTextureCoord).xy;\n" +
                    "        }"

        /**
         * GLSL ES requires an #extension directive to come before any other statement, so this
         * string must start with it.
         */
        private val FRAGMENT_SHADER =

            "#extension GL_OES_EGL_image_external : require\n" +
                    "        precision mediump float;\n" +
                    "        varying vec2 vTextureCoord;\n" +
                    "        uniform samplerExternalOES sTexture;\n" +
                    "        void main() {\n" +
                    "             gl_FragColor = texture2D(sTexture, vTextureCoord);\n" +
                    "        }"

    }

    /**
     * Runs after every property initializer above it. It throws when linking fails, so no instance
     * ever holds program 0.
     */
    init {
        programHandle = GlUtil.createProgram(
            VERTEX_SHADER,
            FRAGMENT_SHADER
        )
        if (programHandle == 0) {
            throw RuntimeException("Unable to create program")
        }
        Log.d(TAG, "Created program " + programHandle + " " + TAG)

        // get locations of attributes and uniforms
        aPositionLoc = GLES20.glGetAttribLocation(programHandle, "aPosition")
        GlUtil.checkLocation(
            aPositionLoc,
            "aPosition"
        )
        aTextureCoordLoc = GLES20.glGetAttribLocation(programHandle, "aTextureCoord")
        GlUtil.checkLocation(
            aTextureCoordLoc,
            "aTextureCoord"
        )
        uProjectionMatrixLoc = GLES20.glGetUniformLocation(programHandle, "uProjectionMatrix")
        GlUtil.checkLocation(
            uProjectionMatrixLoc,
            "uProjectionMatrix"
        )
        uModelMatrixLoc = GLES20.glGetUniformLocation(programHandle, "uModelMatrix")
        uTextureMatrixLoc = GLES20.glGetUniformLocation(programHandle, "uTextureMatrix")
        GlUtil.checkLocation(
            uTextureMatrixLoc,
            "uTextureMatrix"
        )
        sTextureLoc = GLES20.glGetUniformLocation(programHandle, "sTexture")
        GlUtil.checkLocation(
            sTextureLoc,
            "sTexture"
        )
    }

}
