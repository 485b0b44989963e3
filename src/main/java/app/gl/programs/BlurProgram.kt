/*
 * Blurs the layer's external OES texture with a separable Gaussian kernel in two draws that share
 * one shader program, with the isFirstPass flag choosing each draw's inputs. The first draw
 * samples the OES texture through the layer's own texture matrix and coordinates and steps along
 * the t axis. The second draw samples the 2D texture in currentFrame with identity matrices and
 * steps along s, rendering into a new texture held by a temporary framebuffer. That new texture
 * then replaces currentFrame, and the old one is deleted.
 */
package app.gl.programs

import android.opengl.GLES11Ext
import android.opengl.GLES20
import android.util.Log
import app.render.GlUtil
import app.render.layer.GlTexture
import app.render.layer.Layer
import app.render.layer.TexturedLayer

/**
 * Draws an OES texture with a two-pass Gaussian blur.
 */
class BlurProgram : TextureProgram() {
    private var program: Int
    // Attributes
    private var positionLocation: Int = 0
    private var textureCoordLocation: Int = 0
    // Uniforms
    private var projectionLocation: Int = 0
    private var modelLocation: Int = 0
    private var textureMatrixLocation: Int = 0
    /**
     * Both texture-matrix uniforms receive the same matrix: the vertex shader's uTextureMatrix
     * maps the coordinates, and the fragment shader's uTexMatrix maps the per-tap offsets.
     */
    private var texMatrixLocation: Int = 0
    private var isVerticalLocation: Int = 0
    private var radiusLocation: Int = 0
    private var widthOffsetLocation: Int = 0
    private var heightOffsetLocation: Int = 0
    private var s1TextureLocation: Int = 0
    private var sTextureLocation: Int = 0

    /**
     * 高斯模糊的圈数 内核大小 [radius] * 2 + 1
     */
    var radius : Int = 15

    /**
     * Looks up every attribute and uniform once; a name the linker dropped comes back as -1 and is
     * handed to GlUtil.checkLocation.
     */
    init {
        program = GlUtil.createProgram(VERTEX_SHADER, FRAGMENT_SHADER)
        if (program == 0) {
            throw RuntimeException("Unable to create program")
        }
        Log.d("BlurDrawableProgramV2", "Created program $program BlurDrawableProgramV2")

        /*
         * get handle for "aPosition" and "aTextureCoord"
         */
        positionLocation = GLES20.glGetAttribLocation(program, "aPosition")
        GlUtil.checkLocation(positionLocation, "aPosition")
        textureCoordLocation = GLES20.glGetAttribLocation(program, "aTextureCoord")
        GlUtil.checkLocation(textureCoordLocation, "aTextureCoord")

        /*
         * Uniforms
         */
        projectionLocation = GLES20.glGetUniformLocation(program, "uProjectionMatrix")
        GlUtil.checkLocation(projectionLocation, "uProjectionMatrix")
        modelLocation = GLES20.glGetUniformLocation(program, "uModelMatrix")
        GlUtil.checkLocation(modelLocation, "uModelMatrix")
        textureMatrixLocation = GLES20.glGetUniformLocation(program, "uTextureMatrix")
        GlUtil.checkLocation(textureMatrixLocation, "uTextureMatrix")
        sTextureLocation = GLES20.glGetUniformLocation(program, "sTexture")
        GlUtil.checkLocation(sTextureLocation, "sTexture")
        s1TextureLocation = GLES20.glGetUniformLocation(program, "s1Texture")
        GlUtil.checkLocation(s1TextureLocation, "s1Texture")

        texMatrixLocation = GLES20.glGetUniformLocation(program, "uTexMatrix")
        GlUtil.checkLocation(texMatrixLocation, "uTexMatrix")

        isVerticalLocation = GLES20.glGetUniformLocation(program, "isVertical")
        GlUtil.checkLocation(isVerticalLocation, "isVerticalLoc")

        radiusLocation = GLES20.glGetUniformLocation(program, "uRadius")
        GlUtil.checkLocation(radiusLocation, "uRadius")

        widthOffsetLocation = GLES20.glGetUniformLocation(program, "uWidthOffset")
        GlUtil.checkLocation(widthOffsetLocation, "uWidthOffset")
        heightOffsetLocation = GLES20.glGetUniformLocation(program, "uHeightOffset")
        GlUtil.checkLocation(heightOffsetLocation, "uHeightOffset")
    }

    /**
     * The flag must be set before each drawDrawable, and currentFrame must stay unchanged until
     * the second draw has sampled it through s1Texture.
     */
    override fun drawWithFrame(frame: GlTexture?, drawable: Layer) {
        isFirstPass = true
        drawDrawable(drawable)
        cleanup()
        // The output texture matches the layer's pixel size, so 1080×1920 allocates about 8.3 MB
        // of RGBA storage on every call.
        val outTexture = TextureUtils.createEmptyTexture(drawable.getWidth(), drawable.getHeight())
        // From here until the framebuffer is unbound, the draw lands in outTexture.
        val frameBuffers = attachFramebuffer(outTexture)
        isFirstPass = false
        drawDrawable(drawable)
        // This frees the texture the second pass just read; when currentFrame is null, name 0 is
        // passed, which GL ignores.
        GLES20.glDeleteTextures(1, intArrayOf(currentFrame?.id ?: 0), 0)
        currentFrame = outTexture
        // The default framebuffer is restored before the temporary one is deleted, so later draws
        // do not target a deleted object.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0)
        GLES20.glDeleteFramebuffers(1, frameBuffers, 0)
    }

    /**
     * True samples the OES texture with the layer's matrices and coordinates; false samples
     * currentFrame with identity matrices and Layer.TEXTURE_COORDS.
     */
    var isFirstPass = true
    override fun drawDrawable(drawable: Layer) {
        // Any other Layer type throws ClassCastException here.
        val layer = drawable as TexturedLayer
        GlUtil.checkGlError("draw start")

        // Select the program.
        GLES20.glUseProgram(program)
        GlUtil.checkGlError("glUseProgram")

        // Set the texture.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0)
        // The layer's textureId is used as the OES texture name on unit 0.
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, layer.textureId)
        // Sampler uniforms hold texture unit indices, not texture names: sTexture reads unit 0 and
        // s1Texture reads unit 1.
        GLES20.glUniform1i(sTextureLocation, 0)
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1)
        // This texture is bound in both passes, but the shader reads it only when isVertical is 1.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, currentFrame?.id ?: 0)
        GLES20.glUniform1i(s1TextureLocation, 1)

        // Copy the model / view / projection matrix over.
        GLES20.glUniformMatrix4fv(projectionLocation, 1, false, layer.projectionMatrix, 0)
        GlUtil.checkGlError("glUniformMatrix4fv")
        // Copy the model / view / projection matrix over.
        GLES20.glUniformMatrix4fv(modelLocation, 1, false, layer.modelMatrix, 0)
        GlUtil.checkGlError("glUniformMatrix4fv")

        // The second pass uses identity here, so the 2D texture is sampled at unchanged
        // coordinates and its offsets are not transformed.
        if (isFirstPass) {
            // Copy the texture transformation matrix over.
            GLES20.glUniformMatrix4fv(textureMatrixLocation, 1, false, layer.textureMatrix, 0)
            GlUtil.checkGlError("glUniformMatrix4fv")

            // Copy the texture transformation matrix over.
            GLES20.glUniformMatrix4fv(texMatrixLocation, 1, false, layer.textureMatrix, 0)
            GlUtil.checkGlError("glUniformMatrix4fv")
        } else {
            // Copy the texture transformation matrix over.
            GLES20.glUniformMatrix4fv(textureMatrixLocation, 1, false, GlUtil.identityMatrix(), 0)
            GlUtil.checkGlError("glUniformMatrix4fv")

            // Copy the texture transformation matrix over.
            GLES20.glUniformMatrix4fv(texMatrixLocation, 1, false, GlUtil.identityMatrix(), 0)
            GlUtil.checkGlError("glUniformMatrix4fv")
        }

        // Enable the "aPosition" vertex attribute.
        GLES20.glEnableVertexAttribArray(positionLocation)
        GlUtil.checkGlError("glEnableVertexAttribArray")
        // Connect vertexBuffer to "aPosition".
        GLES20.glVertexAttribPointer(
            positionLocation, layer.coordsPerVertex,
            GLES20.GL_FLOAT, false, layer.coordsPerVertex * 4, layer.vertexBuffer
        )
        GlUtil.checkGlError("glVertexAttribPointer")

        // Enable the "aTextureCoord" vertex attribute.
        GLES20.glEnableVertexAttribArray(textureCoordLocation)
        GlUtil.checkGlError("glEnableVertexAttribArray")

        // Texture coordinates are two 4-byte floats per vertex, which gives a stride of 8.
        if (isFirstPass) {
            // Connect texBuffer to "aTextureCoord".
            GLES20.glVertexAttribPointer(
                textureCoordLocation, 2,
                GLES20.GL_FLOAT, false, 8, layer.textureBuffer
            )
        } else {
            // Connect texBuffer to "aTextureCoord".
            GLES20.glVertexAttribPointer(
                textureCoordLocation, 2,
                GLES20.GL_FLOAT, false, 8, Layer.TEXTURE_COORDS
            )

        }

        // Each fragment takes 2*radius+1 samples per pass, so the default of 15 costs 31 texture
        // reads.
        GLES20.glUniform1i(radiusLocation, radius)
        // isVertical only picks the sampler; the offsets pick the axis. A height of 1920 gives a
        // step of about 0.00052, so radius 15 reaches roughly 0.0078 either way along t.
        GLES20.glUniform1i(isVerticalLocation, if (isFirstPass) 0 else 1)
        GLES20.glUniform1f(widthOffsetLocation, if (isFirstPass) 0f else 1.0f / drawable.getWidth())
        GLES20.glUniform1f(heightOffsetLocation, if (isFirstPass) 1.0f / drawable.getHeight() else 0f)

        // Draw the rect.
        GLES20.glDrawArrays(
            GLES20.GL_TRIANGLE_STRIP, 0,
            layer.vertexBuffer.capacity() / layer.coordsPerVertex
        )
        // The draw above uses capacity / coordsPerVertex vertices, for example 12 floats at 3 per
        // vertex give 4 strip vertices.
        GlUtil.checkGlError("glDrawArrays")

        // Done -- disable vertex array, texture, and program.
        layer.vertexBuffer.rewind()
        // Both buffers are reset to position 0 so the next draw that passes them to
        // glVertexAttribPointer starts at the first vertex.
        layer.textureBuffer.rewind()
        GLES20.glDisableVertexAttribArray(positionLocation)
        GLES20.glDisableVertexAttribArray(textureCoordLocation)
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 0)
        GLES20.glUseProgram(0)
    }

    companion object {
        val VERTEX_SHADER =
                """uniform mat4 uProjectionMatrix;
        uniform mat4 uModelMatrix;
        uniform mat4 uTextureMatrix;
        attribute vec4 aPosition;
        attribute vec4 aTextureCoord;
        varying vec2 vTextureCoord;
        void main() {
            gl_Position =  uProjectionMatrix * uModelMatrix * aPosition;
            vTextureCoord = (uTextureMatrix * aTextureCoord).xy;
        }"""
        /**
         * Sigma is (uRadius+1)/2, and dividing by weightSum cancels the 1/sigma factor. With
         * radius 15 there are 31 taps at sigma 8, and the end taps weigh exp(-225/128) ≈ 0.17 of
         * the centre tap. Offsets have w = 0, so uTexMatrix applies no translation to them. Alpha
         * comes from the last tap, the one at +uRadius.
         */
        val FRAGMENT_SHADER =
                """#extension GL_OES_EGL_image_external : require
        precision mediump float;
        varying vec2 vTextureCoord;
        
        uniform mat4 uTexMatrix;
        uniform samplerExternalOES sTexture;
        uniform sampler2D s1Texture;
        uniform int isVertical;
        uniform int uRadius;
        uniform float uWidthOffset;
        uniform float uHeightOffset;
        mediump float getGaussWeight(mediump float currentPos, mediump float sigma) {
        return 1.0 / sigma * exp(-(currentPos * currentPos) / (2.0 * sigma * sigma));
        }
        void main() {
        
        int diameter = 2 * uRadius + 1;
        vec4 sampleTex;
        vec3 col = vec3(0.0);
        float weightSum = 0.0;
        for(int i = 0; i < diameter; i++) {
        vec4 offset = vec4(float(i - uRadius) * uWidthOffset, float(i - uRadius) * uHeightOffset, 0, 0);
        vec2 temp = vTextureCoord.st + (uTexMatrix * offset).xy;
        
        if (isVertical == 0) {
            sampleTex = vec4(texture2D(sTexture, temp));
        } else if (isVertical == 1) {
            sampleTex = vec4(texture2D(s1Texture, temp));
        }
        float index = float(i);
        float gaussWeight = getGaussWeight(index - float(diameter - 1)/2.0, (float(diameter - 1)/2.0 + 1.0) / 2.0);
        col += sampleTex.rgb * gaussWeight;
        weightSum += gaussWeight;
        }
        // 亮度
        float brightness = -0.002;
        
        vec4 temp = vec4(col / weightSum + vec3(brightness), sampleTex.a);
        
        gl_FragColor = temp;
        }"""
    }
}
