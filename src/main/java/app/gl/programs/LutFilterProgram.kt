/*
 * Applies a colour lookup table to a textured quad with OpenGL ES 2.0. The constructor compiles
 * and links the two shaders from the companion object and caches every attribute and uniform
 * location. drawDrawable then takes a MatrixLayer's matrices, texture ids and vertex buffers,
 * feeds them into those locations and draws a triangle strip. The source texture goes on unit 0
 * and the lookup table on unit 1, and the hasFilter uniform tells the fragment shader whether to
 * map colours or pass them through. Construction and drawing both make GL calls, so they need a
 * current GL context on the calling thread.
 */
package app.gl.programs

import android.opengl.GLES20
import android.util.Log
import app.render.GlUtil
import app.render.layer.GlTexture
import app.render.layer.Layer
import app.render.layer.MatrixLayer

/**
 * A TextureProgram that applies LUT effect.
 */
class LutFilterProgram() : TextureProgram() {

    /**
     * Holds the handle returned by GlUtil.createProgram; the constructor throws rather than keep a
     * zero handle, so every draw selects a linked program.
     */
    private val programHandle: Int
    /**
     * The init block overwrites these zeros with the looked-up locations. Kotlin runs property
     * initializers and init blocks in declaration order, so these declarations must stay above
     * init, or their "= 0" would wipe the looked-up values.
     */
    private var uMvpMatrixLoc = 0
    private var uTexMatrixLoc = 0
    private var aPositionLoc = 0
    private var aTextureCoordLoc = 0
    private var sTextureLoc = 0
    private var hasFilterLoc = 0
    private var lookupTextureLoc = 0

    init {
// @formatter:off
        programHandle = GlUtil.createProgram(
                VERTEX_SHADER, FRAGMENT_SHADER)
// @formatter:on
        GlUtil.checkGlError("createProgram")
        // A zero handle means compiling or linking failed, and throwing here keeps later draws
        // from selecting program 0.
        if (programHandle == 0) {
            throw RuntimeException("Unable to create program")
        }
        Log.d(TAG, "Created program " + programHandle + " " + TAG)

        // get locations of attributes and uniforms
        aPositionLoc = GLES20.glGetAttribLocation(programHandle, "aPosition")
        GlUtil.checkLocation(aPositionLoc, "aPosition")
        aTextureCoordLoc = GLES20.glGetAttribLocation(programHandle, "aTextureCoord")
        GlUtil.checkLocation(aTextureCoordLoc, "aTextureCoord")
        uMvpMatrixLoc = GLES20.glGetUniformLocation(programHandle, "uMVPMatrix")
        GlUtil.checkLocation(uMvpMatrixLoc, "uMVPMatrix")
        uTexMatrixLoc = GLES20.glGetUniformLocation(programHandle, "uTexMatrix")
        GlUtil.checkLocation(uTexMatrixLoc, "uTexMatrix")
        sTextureLoc = GLES20.glGetUniformLocation(programHandle, "sTexture")
        GlUtil.checkLocation(sTextureLoc, "sTexture")
        lookupTextureLoc = GLES20.glGetUniformLocation(programHandle, "lookupTableTexture")
        GlUtil.checkLocation(lookupTextureLoc, "lookupTableTexture")
        hasFilterLoc = GLES20.glGetUniformLocation(programHandle, "hasFilter")
        GlUtil.checkLocation(hasFilterLoc, "hasFilter")
    }

    /**
     * Passes straight to drawDrawable, so the output depends only on the layer.
     */
    override fun drawWithFrame(frame: GlTexture?, drawable: Layer) {
        drawDrawable(drawable)
    }

    override fun drawDrawable(drawable: Layer) {
        // The cast throws ClassCastException for any Layer that is not a MatrixLayer, so only
        // MatrixLayer instances may be routed to this program.
        val mat4Layer = drawable as MatrixLayer

        // Reports any GL error left by earlier calls before this draw adds its own.
        GlUtil.checkGlError("draw start")

        // Select the program.
        GLES20.glUseProgram(programHandle)
        // A lutTextureId of 0 is taken as no table: hasFilter becomes 0 and the shader returns the
        // source colour unchanged. Any other id sets 1, which the shader tests as > 0.5. Uniform
        // calls apply to the program in use, so this must come after glUseProgram.
        if (mat4Layer.lutTextureId != 0)
        {
            GLES20.glUniform1f(hasFilterLoc, 1f)
        }else{
            GLES20.glUniform1f(hasFilterLoc, 0f)
        }
        // Copy the model / view / projection matrix over.
        GLES20.glUniformMatrix4fv(uMvpMatrixLoc, 1, false, mat4Layer.projectionMatrix, 0)
        GlUtil.checkGlError("glUniformMatrix4fv")

        // Copy the texture transformation matrix over.
        GLES20.glUniformMatrix4fv(uTexMatrixLoc, 1, false, mat4Layer.textureMatrix, 0)
        GlUtil.checkGlError("glUniformMatrix4fv")

        // Bind the source texture to unit 0 and the lookup table to unit 1.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0)
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mat4Layer.textureId)
        // A sampler uniform takes the texture unit number, here 0 and 1 below, not the texture id.
        GLES20.glUniform1i(sTextureLoc, 0)

        GLES20.glActiveTexture(GLES20.GL_TEXTURE1)
        // This bind also runs when lutTextureId is 0; the shader then never samples the table,
        // because hasFilter is 0.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mat4Layer.lutTextureId)
        GLES20.glUniform1i(lookupTextureLoc, 1)

        // Enable the "aPosition" vertex attribute.
        GLES20.glEnableVertexAttribArray(aPositionLoc)
        GlUtil.checkGlError("glEnableVertexAttribArray")

        // The stride is coordsPerVertex floats of 4 bytes each. The vertex count drawn below is
        // capacity / coordsPerVertex: for example, 8 floats at 2 per vertex give 4 vertices, which
        // form two strip triangles making the rect.
        GLES20.glVertexAttribPointer(aPositionLoc, mat4Layer.coordsPerVertex,
                GLES20.GL_FLOAT, false,
                mat4Layer.coordsPerVertex * 4, mat4Layer.vertexBuffer)
        GlUtil.checkGlError("glVertexAttribPointer")

        // Enable the "aTextureCoord" vertex attribute.
        GLES20.glEnableVertexAttribArray(aTextureCoordLoc)
        GlUtil.checkGlError("glEnableVertexAttribArray")

        // Prepare the texture coordinates.
        GLES20.glVertexAttribPointer(aTextureCoordLoc, 2,
                GLES20.GL_FLOAT, false,
                2 * 4, mat4Layer.textureBuffer)
        GlUtil.checkGlError("glVertexAttribPointer")

        // Draw the rect.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, mat4Layer.vertexBuffer.capacity() / mat4Layer.coordsPerVertex)
        GlUtil.checkGlError("glDrawArrays")

        // Resets both buffer positions to 0, so the next read of these buffers starts at the first
        // element.
        mat4Layer.vertexBuffer.rewind()
        mat4Layer.textureBuffer.rewind()

        // Done -- disable vertex array, texture, and program.
        GLES20.glDisableVertexAttribArray(aPositionLoc)
        GLES20.glDisableVertexAttribArray(aTextureCoordLoc)
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0)

        // No program is left current, so later GL code has to select its own.
        GLES20.glUseProgram(0)

    }

    /**
     * The fragment shader treats the lookup texture as an 8 by 8 grid of cells, each 0.125 of the
     * texture wide and high. Blue picks two neighbouring cells, red and green (scaled by 63/512)
     * pick a point inside each, and the two samples are mixed by the fraction of blue. Example: b
     * = 0.5 gives blueColor 31.5, so quad1 = (7, 3) from 31 and quad2 = (0, 4) from 32. With r = g
     * = 0 the samples are at (0.875, 0.375) and (0, 0.5), mixed half and half. Alpha always comes
     * from the source texture.
     */
    companion object {
        private val TAG = "LUTFilterProgram"
        // Simple vertex shader.
        private val VERTEX_SHADER = "" +
                "uniform mat4 uMVPMatrix;\n" +
                "        uniform mat4 uTexMatrix;\n" +
                "        attribute vec4 aPosition;\n" +
                "        attribute vec4 aTextureCoord;\n" +
                "        varying vec2 vTextureCoord;\n" +
                "        void main() {\n" +
                "            gl_Position = uMVPMatrix * aPosition;\n" +
                "            vTextureCoord = (uTexMatrix * aTextureCoord).xy;\n" +
                "        }"

        // Fragment shader that maps colours through the lookup table when hasFilter is set.
        private val FRAGMENT_SHADER = "" +
        "\n" +
                "        precision mediump float;\n" +
                "        \n" +
                "        varying vec2 vTextureCoord;\n" +
                "        uniform sampler2D sTexture;\n" +
                "        uniform sampler2D lookupTableTexture;\n" +
                "        uniform float hasFilter;\n" +
                "        \n" +
                "        \n" +
                "        void main() {\n" +
                "        vec4 textureColor = texture2D(sTexture, vTextureCoord);\n" +
                "        \n" +
                "        if (hasFilter > 0.5) {\n"+
                "        float SquareSize = 63.0 / 512.0;\n" +
                "        float stepSize = 0.0; //0.5 / 512.0;\n" +
                "        \n" +
                "        float blueColor = textureColor.b * 63.0; // \u84dd\u8272\u90e8\u5206[0, 63] \u517164\u79cd\n" +
                "        \n" +
                "        vec2 quad1; // \u7b2c\u4e00\u4e2a\u6b63\u65b9\u5f62\u7684\u4f4d\u7f6e, \u5047\u5982blueColor=22.5\uff0c\u5219y=22/8=2\uff0cx=22-8*2=6\uff0c\u5373\u662f\u7b2c2\u884c\uff0c\u7b2c6\u4e2a\u6b63\u65b9\u5f62\uff1b\uff08\u56e0\u4e3ay\u662f\u7eb5\u5750\u6807\uff09\n" +
                "        quad1.y = floor(floor(blueColor) * 0.125);\n" +
                "        quad1.x = floor(blueColor) - (quad1.y * 8.0);\n" +
                "        \n" +
                "        vec2 quad2; // \u7b2c\u4e8c\u4e2a\u6b63\u65b9\u5f62\u7684\u4f4d\u7f6e\uff0c\u540c\u4e0a\u3002\u6ce8\u610fx\u3001y\u5750\u6807\u7684\u8ba1\u7b97\uff0c\u8fd8\u6709\u8fd9\u91cc\u7528int\u503c\u4e5f\u53ef\u4ee5\uff0c\u4f46\u662f\u4e3a\u4e86\u6548\u7387\u4f7f\u7528float\n" +
                "        quad2.y = floor(ceil(blueColor) * 0.125);\n" +
                "        quad2.x = ceil(blueColor) - (quad2.y * 8.0);\n" +
                "        \n" +
                "        vec2 texPos1; // \u8ba1\u7b97\u989c\u8272(r,b,g)\u5728\u7b2c\u4e00\u4e2a\u6b63\u65b9\u5f62\u4e2d\u5bf9\u5e94\u4f4d\u7f6e\n" +
                "        /*\n" +
                "         quad1\u662f\u6b63\u65b9\u5f62\u7684\u5750\u6807\uff0c\u6bcf\u4e2a\u6b63\u65b9\u5f62\u5360\u7eb9\u7406\u5927\u5c0f\u76841/8\uff0c\u5373\u662f0.125\uff0c\u6240\u4ee5quad1.x * 0.125\u662f\u7b97\u51fa\u6b63\u65b9\u5f62\u7684\u5de6\u4e0b\u89d2x\u5750\u6807\n" +
                "         stepSize\u8fd9\u91cc\u8bbe\u7f6e\u4e3a0\uff0c\u53ef\u4ee5\u5ffd\u7565\uff1b\n" +
                "         SquareSize\u662f63/512\uff0c\u4e00\u4e2a\u6b63\u65b9\u5f62\u5c0f\u683c\u5b50\u5728\u6574\u4e2a\u56fe\u7247\u7684\u7eb9\u7406\u5bbd\u5ea6\n" +
                "         */\n" +
                "        \n" +
                "        texPos1.x = (quad1.x * 0.125) + stepSize + (SquareSize * textureColor.r);\n" +
                "        texPos1.y = (quad1.y * 0.125) + stepSize + (SquareSize * textureColor.g);\n" +
                "        \n" +
                "        vec2 texPos2; // \u540c\u4e0a\n" +
                "        texPos2.x = (quad2.x * 0.125) + stepSize + (SquareSize * textureColor.r);\n" +
                "        texPos2.y = (quad2.y * 0.125) + stepSize + (SquareSize * textureColor.g);\n" +
                "        \n" +
                "        vec4 newColor1 = texture2D(lookupTableTexture, texPos1); // \u6b63\u65b9\u5f621\u7684\u989c\u8272\u503c\n" +
                "        vec4 newColor2 = texture2D(lookupTableTexture, texPos2); // \u6b63\u65b9\u5f622\u7684\u989c\u8272\u503c\n" +
                "        vec4 newColor = mix(newColor1, newColor2, fract(blueColor)); // \u6839\u636e\u5c0f\u6570\u70b9\u7684\u90e8\u5206\u8fdb\u884cmix \n" +
                "        gl_FragColor = vec4(newColor.rgb, textureColor.a);\n" +
                "        } else {\n" +
                "          gl_FragColor = textureColor;\n" +
                "        \n" +
                "        }\n" +
                "        }"
    }
}
