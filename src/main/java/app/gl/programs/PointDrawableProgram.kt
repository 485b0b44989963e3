/*
 * Draws a ColorLayer's vertices as point sprites with OpenGL ES 2.0, making two passes over the
 * same vertices. The constructor builds the program and caches its locations. drawDrawable calls
 * drawPass first with the layer's colour at full pointSize, then with white at a quarter of that
 * size, so a smaller white point lands centred on each coloured one. In each pass the fragment
 * shader samples the layer's texture across the point and keeps only its alpha, multiplied by the
 * uniform colour's alpha, while RGB comes from the uniform colour. Construction and drawing need a
 * current GL context.
 */
package app.gl.programs

import android.graphics.Color
import android.opengl.GLES20
import android.util.Log
import app.render.GlUtil
import app.render.layer.ColorLayer
import app.render.layer.GlTexture
import app.render.layer.Layer

/**
 * Draws the layer's vertices as textured points in the layer's colour,
 * then again as smaller white points.
 */

class PointDrawableProgram() : TextureProgram() {


    /**
     * The constructor throws instead of leaving this at 0, so drawPass always selects a linked
     * program.
     */
    val programHandle: Int
    /**
     * These declarations sit above init, so their zero initializers run first and init's stored
     * locations are not overwritten.
     */
    private var uMvpMatrixLoc = 0
    private var aPositionLoc = 0
    private var sTextureLoc = 0
    private var pointSizeLoc = 0
    private var colorLoc = 0

    init {
        programHandle = GlUtil.createProgram(VERTEX_SHADER, FRAGMENT_SHADER)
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
        uMvpMatrixLoc = GLES20.glGetUniformLocation(programHandle, "uMVPMatrix")
        GlUtil.checkLocation(
            uMvpMatrixLoc,
            "uMVPMatrix"
        )
        sTextureLoc = GLES20.glGetUniformLocation(programHandle, "sTexture")
        GlUtil.checkLocation(
            sTextureLoc,
            "sTexture"
        )
        colorLoc = GLES20.glGetUniformLocation(programHandle, "color")
        GlUtil.checkLocation(
            colorLoc,
            "colorLoc"
        )
        pointSizeLoc = GLES20.glGetUniformLocation(programHandle, "pointSize")
        GlUtil.checkLocation(
            pointSizeLoc,
            "pointSize"
        )

    }


    override fun drawWithFrame(frame: GlTexture?, drawable: Layer) {
        drawDrawable(drawable)
    }

    override fun drawDrawable(drawable: Layer) {
        // Any Layer that is not a ColorLayer makes this cast throw.
        val mColorLayer = drawable as ColorLayer

        // The white pass runs second, so it is drawn after the coloured points at the same
        // positions.
        drawPass(mColorLayer, true)
        drawPass(mColorLayer, false)
    }

    /**
     * isUnder true picks the layer colour at full size; false picks white at 0.25 times that size.
     * For example, pointSize 40 gives points of 40 and then 10.
     */
    fun drawPass(mColorLayer: ColorLayer, isUnder: Boolean) {
        GlUtil.checkGlError("draw start")

        // Select the program.
        GLES20.glUseProgram(programHandle)
        GlUtil.checkGlError("glUseProgram")

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0)
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mColorLayer.textureId)
        GLES20.glUniform1i(sTextureLoc, 0)

        if (isUnder)
        {
            GLES20.glUniform1f(pointSizeLoc, mColorLayer.pointSize );
            // Color components are 0 to 255 ints; dividing by 255 maps them into 0..1 for the
            // shader. For example, 0x80FF0000 becomes (1, 0, 0, about 0.5).
            GLES20.glUniform4f(
                colorLoc,
                Color.red(mColorLayer.color) / 255.0f,
                Color.green(mColorLayer.color) / 255.0f,
                Color.blue(mColorLayer.color) / 255.0f,
                Color.alpha(mColorLayer.color) / 255.0F)
        }
        else
        {
            GLES20.glUniform1f(pointSizeLoc, mColorLayer.pointSize * 0.25f);
            GLES20.glUniform4f(
                colorLoc,
                Color.red(Color.WHITE) / 255.0f,
                Color.green(Color.WHITE) / 255.0f,
                Color.blue(Color.WHITE) / 255.0f,
                Color.alpha(Color.WHITE) / 255.0F)
        }

        // Copy the model / view / projection matrix over.
        GLES20.glUniformMatrix4fv(uMvpMatrixLoc, 1, false, mColorLayer.projectionMatrix, 0)
        GlUtil.checkGlError("glUniformMatrix4fv")

        // Enable the "aPosition" vertex attribute.
        GLES20.glEnableVertexAttribArray(aPositionLoc)
        GlUtil.checkGlError("glEnableVertexAttribArray")

        // Only positions are supplied, because the fragment shader takes each point's texture
        // coordinate from gl_PointCoord. The count drawn is capacity / coordsPerVertex: for
        // example, 6 floats at 2 per vertex give 3 points.
        GLES20.glVertexAttribPointer(
            aPositionLoc, mColorLayer.coordsPerVertex,
            GLES20.GL_FLOAT, false,
            mColorLayer.coordsPerVertex * 4, mColorLayer.vertexBuffer
        )
        GlUtil.checkGlError("glVertexAttribPointer")

        // Draw the points.
        GLES20.glDrawArrays(
            GLES20.GL_POINTS, 0,
            mColorLayer.vertexBuffer.capacity() / mColorLayer.coordsPerVertex
        )
        GlUtil.checkGlError("glDrawArrays")

        // Done -- disable vertex array, texture, and program.
        GLES20.glDisableVertexAttribArray(aPositionLoc)
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0)

        // No program is left current after either pass; the next pass selects it again.
        GLES20.glUseProgram(0)

    }

    companion object {
        private val TAG: String = "PointDrawableProgram"
        private val VERTEX_SHADER =
            "uniform mat4 uMVPMatrix;\n" +
                    "        attribute vec4 aPosition;\n" +
                    "        attribute vec4 aTextureCoord;\n" +
                    "        uniform float pointSize;\n" +
                    "\n" +
                    "        void main() {\n" +
                    "            gl_PointSize = pointSize;\n" +
                    "            gl_Position = uMVPMatrix * aPosition;\n" +
                    "        }" ;

        private val FRAGMENT_SHADER =
            "\n" +
                    "       precision mediump float;\n" +
                    "       uniform sampler2D sTexture;\n" +
                    "       uniform vec4 color;\n" +
                    "       void main() {\n" +
                    "            vec4 texture2 = texture2D(sTexture, gl_PointCoord);\n" +
                    "            gl_FragColor =  vec4(color.r, color.g, color.b, texture2.a * color.a);\n" +
                    "       }"
    }
}
