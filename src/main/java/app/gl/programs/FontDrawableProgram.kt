/*
 * Draws an AnimatedLayer's texture through a reveal band. Texels whose x (horizontal mode) or y
 * coordinate lies inside [minRegion, maxRegion] keep their alpha, texels up to 0.1 outside fade
 * linearly to zero, texels further out become transparent, and one global alpha scales the result.
 * The init block compiles the shaders and looks up every location once. drawDrawable reads the
 * band, direction and alpha from the layer's animationInfoModel, uploads the projection, model and
 * texture matrices, and draws the layer's vertices as a triangle strip. Changing the band from
 * frame to frame produces a wipe.
 */
package app.gl.programs

import android.opengl.GLES20
import android.util.Log
import app.render.GlUtil
import app.render.layer.AnimatedLayer
import app.render.layer.GlTexture
import app.render.layer.Layer

/**
 * The base class init runs first, so constructing this class compiles the pass-through program as
 * well as the band program in programHandle5, and both need a current GL context.
 */
class FontDrawableProgram : TextureProgram() {
    private var programHandle5 = 0

    private var aPositionHandle5 = 0
    private var aTextureCoordHandle5 = 0
    private var uMVPMatrixHandle = 0
    private var uModelMatrixHandle = 0
    private var uTexMatrixHandle = 0
    private var sTextureHandle5 = 0
    /**
     * Final multiplier on every fragment's alpha, applied after the band fade. A value of 0 hides
     * the layer entirely.
     */
    private var alphaHandle = 0
    private var minRegionHandle = 0
    private var maxRegionHandle = 0
    /**
     * The shader tests isHorizon == 1, so any other integer selects the vertical, y-based band.
     */
    private var isHorizonHandle = 0

    init {
        // Fade example in horizontal mode with minRegion 0.3 and maxRegion 0.7: x = 0.5 keeps full
        // alpha. x = 0.25 is 0.05 below the band, so percent = 1 - 0.05 / 0.1 = 0.5. x = 0.15 is
        // past the 0.1 ramp, so percent = 0. With alpha 0.8, the x = 0.25 texel ends at 0.5 * 0.8
        // = 0.4 of its alpha. The vertex shader applies uModelMatrix to each position first and
        // uMVPMatrix after it.
        programHandle5 = GlUtil.createProgram(
            """uniform mat4 uMVPMatrix;
        uniform mat4 uModelMatrix;
        uniform mat4 uTexMatrix;
        attribute vec4 aPosition;
        attribute vec4 aTextureCoord;
        varying vec2 vTextureCoord;
        void main() {
            gl_Position = uMVPMatrix * uModelMatrix * aPosition;
            vTextureCoord = (uTexMatrix * aTextureCoord).xy;
        }""", """
        precision mediump float;
        varying vec2 vTextureCoord;
        uniform float alpha;
        uniform float minRegion;
        uniform float maxRegion;
        uniform int isHorizon;
        uniform sampler2D sTexture;
        void main() {
        
            vec4 textureColor = texture2D(sTexture, vTextureCoord);
            vec4 tempColor;
            if (isHorizon == 1) {
                if (vTextureCoord.x >= minRegion && vTextureCoord.x <= maxRegion) {
                    tempColor =  textureColor;
                } else if (vTextureCoord.x < minRegion) {
                    float percent = 1.0;
                    if (minRegion - vTextureCoord.x <= 0.1) {
                        percent = 1.0 - (minRegion - vTextureCoord.x) / 0.1;
                    } else {
                        percent = 0.0;
                    } 
                    tempColor =  vec4(textureColor.rgb, textureColor.a * percent);
                } else {
                    float percent = 1.0;
                    if (vTextureCoord.x - maxRegion <= 0.1) {
                        percent = 1.0 - (vTextureCoord.x - maxRegion) / 0.1;
                    } else {
                        percent = 0.0;
                    } 
                    tempColor =  vec4(textureColor.rgb, textureColor.a * percent);
                }
            } else {
                if (vTextureCoord.y >= minRegion && vTextureCoord.y <= maxRegion) {
                    tempColor =  textureColor;
                } else if (vTextureCoord.y < minRegion) {
                    float percent = 1.0;
        
                    if (minRegion - vTextureCoord.y <= 0.1) {
                        percent = 1.0 - (minRegion - vTextureCoord.y) / 0.1;
                    } else {
                        percent = 0.0;
                    }
                    tempColor =  vec4(textureColor.rgb, textureColor.a * percent);
                } else {
                    float percent = 1.0;
                    if (vTextureCoord.y - maxRegion <= 0.1) {
                        percent = 1.0 - (vTextureCoord.y - maxRegion) / 0.1;
                    } else {
                        percent = 0.0;
                    }                   
                    tempColor =  vec4(textureColor.rgb, textureColor.a * percent);
                }
            }
            gl_FragColor =  vec4(tempColor.rgb, tempColor.a * alpha);
        }"""
        )
        if (programHandle5 == 0) {
            throw RuntimeException("Unable to create program")
        }
        Log.d("FontDrawableProgram", "Created program $programHandle5 FontDrawableProgram")

        // get locations of attributes and uniforms
        aPositionHandle5 = GLES20.glGetAttribLocation(programHandle5, "aPosition")
        // The lookups here depend on the names staying identical to the shader source, since GL
        // returns -1 for a name that the linked program lacks.
        GlUtil.checkLocation(aPositionHandle5, "aPosition")
        aTextureCoordHandle5 = GLES20.glGetAttribLocation(programHandle5, "aTextureCoord")
        GlUtil.checkLocation(aTextureCoordHandle5, "aTextureCoord")
        uMVPMatrixHandle = GLES20.glGetUniformLocation(programHandle5, "uMVPMatrix")
        GlUtil.checkLocation(uMVPMatrixHandle, "uMVPMatrix")
        uModelMatrixHandle = GLES20.glGetUniformLocation(programHandle5, "uModelMatrix")
        GlUtil.checkLocation(uModelMatrixHandle, "uModelMatrix")
        uTexMatrixHandle = GLES20.glGetUniformLocation(programHandle5, "uTexMatrix")
        GlUtil.checkLocation(uTexMatrixHandle, "uTexMatrix")
        sTextureHandle5 = GLES20.glGetUniformLocation(programHandle5, "sTexture")
        GlUtil.checkLocation(uTexMatrixHandle, "sTexture")

        alphaHandle = GLES20.glGetUniformLocation(programHandle5, "alpha")
        GlUtil.checkLocation(alphaHandle, "alpha")
        minRegionHandle = GLES20.glGetUniformLocation(programHandle5, "minRegion")
        GlUtil.checkLocation(minRegionHandle, "minRegion")
        maxRegionHandle = GLES20.glGetUniformLocation(programHandle5, "maxRegion")
        GlUtil.checkLocation(maxRegionHandle, "maxRegion")
        isHorizonHandle = GLES20.glGetUniformLocation(programHandle5, "isHorizon")
        GlUtil.checkLocation(isHorizonHandle, "isHorizon")
    }

    override fun drawWithFrame(texture: GlTexture?, drawable: Layer) {
        drawDrawable(drawable)
    }


    override fun drawDrawable(drawable: Layer) {
        // The cast throws ClassCastException unless the layer is an AnimatedLayer, which is the
        // type that supplies animationInfoModel and modelMatrix.
        drawable as AnimatedLayer
        GlUtil.checkGlError("draw start")

        GLES20.glUseProgram(programHandle5)
        GlUtil.checkGlError("glUseProgram")

        // Every glUniform call below writes to the program made current just above. Moving one
        // ahead of glUseProgram would set a value on whatever program was in use before.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0)
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, drawable.textureId)
        GLES20.glUniform1i(sTextureHandle5, 0)

        // The region bounds are in texture coordinates and are meant to satisfy minRegion <=
        // maxRegion. With minRegion greater than maxRegion, no fragment falls inside the band and
        // only the fade edges show. The layer's MatrixTransform carries them: scaleX = maxRegion,
        // offsetX = minRegion, enabled = isHorizon, scaleY = alpha.
        GLES20.glUniform1f(maxRegionHandle, drawable.animationInfoModel.scaleX)
        GLES20.glUniform1f(minRegionHandle, drawable.animationInfoModel.offsetX)
        // The uniform is declared int and the shader compares it with 1, so the Boolean is sent as
        // 1 or 0.
        GLES20.glUniform1i(isHorizonHandle, if (drawable.animationInfoModel.enabled) 1 else 0)
        GLES20.glUniform1f(alphaHandle, drawable.animationInfoModel.scaleY)

        GLES20.glUniformMatrix4fv(
            uMVPMatrixHandle, 1, false,
            drawable.projectionMatrix, 0
        )
        GlUtil.checkGlError("glUniformMatrix4fv")

        // The model matrix stays separate from the projection so the shader can move or scale the
        // quad per layer. Both matrices go up as column-major arrays with transpose false.
        GLES20.glUniformMatrix4fv(
            uModelMatrixHandle, 1, false,
            drawable.modelMatrix, 0
        )
        GlUtil.checkGlError("glUniformMatrix4fv")

        GLES20.glUniformMatrix4fv(
            uTexMatrixHandle, 1, false,
            drawable.textureMatrix, 0
        )
        GlUtil.checkGlError("glUniformMatrix4fv")

        GLES20.glEnableVertexAttribArray(aPositionHandle5)
        GlUtil.checkGlError("glEnableVertexAttribArray")

        // coordsPerVertex floats at 4 bytes each set the stride, and texture coordinates below
        // always use 2 floats (8 bytes).
        GLES20.glVertexAttribPointer(
            aPositionHandle5, drawable.coordsPerVertex, GLES20.GL_FLOAT, false,
            drawable.coordsPerVertex * 4, drawable.vertexBuffer
        )
        GlUtil.checkGlError("glVertexAttribPointer")

        // Enable the "aTextureCoord" vertex attribute.
        GLES20.glEnableVertexAttribArray(aTextureCoordHandle5)
        GlUtil.checkGlError("glEnableVertexAttribArray")

        GLES20.glVertexAttribPointer(
            aTextureCoordHandle5, 2, GLES20.GL_FLOAT, false,
            2 * 4, drawable.textureBuffer
        )
        GlUtil.checkGlError("glVertexAttribPointer")

        // Vertex count is the buffer's float capacity divided by coordsPerVertex, for example 12 /
        // 3 = 4 vertices for one quad.
        GLES20.glDrawArrays(
            GLES20.GL_TRIANGLE_STRIP,
            0,
            drawable.vertexBuffer.capacity() / drawable.coordsPerVertex
        )

        GlUtil.checkGlError("glDrawArrays")


        // The framebuffer binding is left as it is here. When this program runs through draw(),
        // TextureProgram.cleanup unbinds it afterwards.
        GLES20.glDisableVertexAttribArray(aPositionHandle5)
        GLES20.glDisableVertexAttribArray(aTextureCoordHandle5)
        // The layer texture was bound to TEXTURE_2D, so that is the target unbound after the draw.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0)
        // Leaving no program in use means a later glUniform call without its own glUseProgram
        // cannot change this program's state.
        GLES20.glUseProgram(0)

    }

}
