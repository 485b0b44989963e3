/*
 * Draws a video layer whose external OES frames hold colour in the left half and a grey matte in
 * the right half, turning the matte into transparency. Mirrored layers also get two shifted,
 * tinted ghost copies underneath. The init block compiles the shaders and caches every attribute
 * and uniform location once, so it must run on a thread with a current GL context. Each
 * drawDrawable call then binds the layer's texture, sets uniforms and matrices, feeds the vertex
 * and texture-coordinate buffers, draws a triangle strip and unbinds everything again.
 */
package app.gl.programs

import android.opengl.GLES11Ext
import android.opengl.GLES20
import android.util.Log
import app.render.GlUtil
import app.render.layer.GlTexture
import app.render.layer.Layer
import app.render.layer.TexturedQuad

/**
 * In the overlay path the scale uniform is added to or subtracted from both x and y. The +scale
 * copy gets blue halved and alpha multiplied by the alpha uniform, and the -scale copy gets green
 * and alpha halved. normalBlend mixes colours by premultiplying, compositing source-over and
 * dividing back out with alpha floored at 0.00001.
 */
class MatteVideoProgram : TextureProgram() {
    /**
     * GL program handle; a value of 0 here makes init throw.
     */
    var program = 0
    var aPositionLocation = 0
    var aTextureCoordLocation = 0
    var uMVPMatrixLocation = 0
    var uModelMatrixLocation = 0
    var uTexMatrixLocation = 0
    var sTextureLocation = 0
    var scaleLocation = 0
    var alphaLocation = 0
    var isOverlayLocation = 0 // 是否叠加

    /**
     * The vertex shader applies the projection and model matrices to the position and the texture
     * matrix to the coordinate. The fragment shader halves x to read colour from the left half and
     * adds 0.5 to read the matte from the right, so at x = 0.4 it samples 0.2 and 0.7. The matte's
     * mean RGB becomes the alpha: a matte of (0.6, 0.6, 0.3) gives 0.5, doubling the colour's RGB
     * and halving its alpha. A zero matte skips the division and yields alpha 0.
     */
    init {
        // 创建着色器程序
        program = GlUtil.createProgram(
            "\n        uniform mat4 uMVPMatrix;\n        uniform mat4 uModelMatrix;\n        uniform mat4 uTexMatrix;\n        attribute vec4 aPosition;\n        attribute vec4 aTextureCoord;\n        varying vec2 vTextureCoord;\n        void main() {\n            gl_Position = uMVPMatrix * uModelMatrix * aPosition;\n            vTextureCoord = (uTexMatrix * aTextureCoord).xy;\n        }\n    ",
            "#extension GL_OES_EGL_image_external : require\n       precision mediump float;\n       varying vec2 vTextureCoord;\n       uniform samplerExternalOES sTexture;\n       uniform float isSticker;\n       uniform float scale;\n       uniform float alpha;\n       uniform float isOverlay;\n       \n       vec4 unpremultiply(vec4 s) {\n            return vec4(s.rgb / max(s.a, 0.00001), s.a);\n        }\n        vec4 premultiply(vec4 s) {\n            return vec4(s.rgb * s.a, s.a);\n        }\n        vec4 normalBlend(vec4 Cb, vec4 Cs) {\n            vec4 dst = premultiply(Cb);\n            vec4 src = premultiply(Cs);\n            return unpremultiply(src + dst * (1.0 - src.a));\n        }\n       \n       void main() {\n                // \u7b2c\u4e00\u4e2a\n                vec4 texture11 = texture2D(sTexture, vec2(vTextureCoord.x / 2.0, vTextureCoord.y)); \n                vec4 texture12 = texture2D(sTexture, vec2(vTextureCoord.x / 2.0 + 0.5, vTextureCoord.y));\n                float alpha1 = (texture12.r + texture12.g + texture12.b) / 3.0;\n                vec4 textureColor = vec4(0.0);\n                if (alpha1 == 0.0) {\n                    textureColor = vec4(texture11.r, texture11.g, texture11.b, texture11.a * alpha1); \n                } else {\n                    textureColor = vec4(texture11.r / alpha1, texture11.g / alpha1, texture11.b / alpha1, texture11.a * alpha1); \n                }\n                // \u9700\u8981\u53e0\u52a0\n                if (isOverlay > 0.5) {\n                    // \u7b2c\u4e8c\u4e2a\n                    vec2 textureCoordinate1 = vTextureCoord + scale;\n                    if (textureCoordinate1.x > 1.0) {\n                        textureCoordinate1.x = 1.0;\n                    }\n                    vec4 textureColor1 = vec4(0.0);\n                    vec4 texture21 = texture2D(sTexture, vec2(textureCoordinate1.x / 2.0, textureCoordinate1.y)); \n                    vec4 texture22 = texture2D(sTexture, vec2(textureCoordinate1.x / 2.0 + 0.5, textureCoordinate1.y));\n                    float alpha2 = (texture22.r + texture22.g + texture22.b) / 3.0;\n                    if (alpha2 == 0.0) {\n                        textureColor1 = vec4(texture21.r, texture21.g, texture21.b, texture21.a * alpha2); \n                    } else {\n                        textureColor1 = vec4(texture21.r / alpha2, texture21.g / alpha2, texture21.b / alpha2, texture21.a * alpha2); \n                    }\n                    textureColor1 = vec4(textureColor1.r, textureColor1.g, textureColor1.b * 0.5, textureColor1.a * alpha);\n                    // \u7b2c\u4e09\u4e2a\n                    vec2 textureCoordinate2 = vTextureCoord - scale;\n                    if (textureCoordinate2.x < 0.0) {\n                        textureCoordinate2.x = 0.0;\n                    }\n                    if (textureCoordinate2.y < 0.0) {\n                        textureCoordinate2.y = 0.0;\n                    }\n                    vec4 textureColor2 = vec4(0.0);\n                    vec4 texture31 = texture2D(sTexture, vec2(textureCoordinate2.x / 2.0, textureCoordinate2.y)); \n                    vec4 texture32 = texture2D(sTexture, vec2(textureCoordinate2.x / 2.0 + 0.5, textureCoordinate2.y));\n                    float alpha3 = (texture32.r + texture32.g + texture32.b) / 3.0;\n                    if (alpha3 == 0.0) {\n                        textureColor2 = vec4(texture31.r, texture31.g, texture31.b, texture31.a * alpha3); \n                    } else {\n                        textureColor2 = vec4(texture31.r / alpha3, texture31.g / alpha3, texture31.b / alpha3, texture31.a * alpha3); \n                    }\n                    textureColor2 = vec4(textureColor2.r, textureColor2.g * 0.5, textureColor2.b, textureColor2.a * 0.5);\n                    vec4 blendColor = normalBlend(textureColor1, textureColor2);\n                    gl_FragColor = normalBlend(blendColor, textureColor);\n                } else {\n                    // \u4e0d\u9700\u8981\u53e0\u52a0\n                    gl_FragColor = textureColor;\n                }\n       }"
        )
        // A handle of 0 aborts construction, so no instance ever holds an unusable program.
        if (program == 0) {
            throw RuntimeException("Unable to create program")
        }
        Log.d("VideoDrawableProgram", "Created program " + program + " " + "VideoDrawableProgram")
        // Names looked up here must match the identifiers in the shader source; renaming only one
        // side leaves a missing location.
        aPositionLocation = GLES20.glGetAttribLocation(program, "aPosition")
        GlUtil.checkLocation(aPositionLocation, "aPosition")
        aTextureCoordLocation = GLES20.glGetAttribLocation(program, "aTextureCoord")
        GlUtil.checkLocation(aTextureCoordLocation, "aTextureCoord")
        uMVPMatrixLocation = GLES20.glGetUniformLocation(program, "uMVPMatrix")
        GlUtil.checkLocation(uMVPMatrixLocation, "uMVPMatrix")
        uModelMatrixLocation = GLES20.glGetUniformLocation(program, "uModelMatrix")
        GlUtil.checkLocation(uModelMatrixLocation, "uModelMatrix")
        uTexMatrixLocation = GLES20.glGetUniformLocation(program, "uTexMatrix")
        GlUtil.checkLocation(uTexMatrixLocation, "uTexMatrix")
        sTextureLocation = GLES20.glGetUniformLocation(program, "sTexture")
        GlUtil.checkLocation(uTexMatrixLocation, "sTexture")
        scaleLocation = GLES20.glGetUniformLocation(program, "scale")
        GlUtil.checkLocation(uTexMatrixLocation, "scale")
        alphaLocation = GLES20.glGetUniformLocation(program, "alpha")
        GlUtil.checkLocation(uTexMatrixLocation, "alpha")
        isOverlayLocation = GLES20.glGetUniformLocation(program, "isOverlay")
        GlUtil.checkLocation(uTexMatrixLocation, "isOverlay")
    }

    /**
     * currentFrame is ignored; only the layer's own texture is drawn.
     */
    override fun drawWithFrame(currentFrame: GlTexture?, drawable: Layer) {
        drawDrawable(drawable)
    }

    /**
     * Order matters: the program must be in use before the glUniform calls, because uniforms apply
     * to the current program, and attribute pointers must be set before glDrawArrays.
     */
    override fun drawDrawable(drawable: Layer) {
        // Unchecked cast: any Layer other than a TexturedQuad throws ClassCastException.
        val drawable = drawable as TexturedQuad
        GlUtil.checkGlError("draw start")

        // 使用着色器程序
        GLES20.glUseProgram(program)
        GlUtil.checkGlError("glUseProgram")

        // 设置纹理
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0)
        // textureId is passed to glBindTexture as the texture name, and the sampler below is
        // pointed at unit 0 to match glActiveTexture(GL_TEXTURE0).
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, drawable.getTextureId())
        GLES20.glUniform1i(sTextureLocation, 0)

        // 设置叠加层的坐标偏移
        GLES20.glUniform1f(scaleLocation, 0.2f)

        // 透明度
        GLES20.glUniform1f(alphaLocation, 1f)

        // 是否需要叠加
        if (drawable.mirrored) { // 需要叠加
            // When mirrored, the shader adds two copies shifted by +0.2 (x clamped at 1) and by
            // -0.2 (clamped at 0) in texture space, tints them, and blends the unshifted frame over
            // them.
            GLES20.glUniform1f(isOverlayLocation, 1f)
        } else { // 不需要叠加
            // Without overlay the fragment shader outputs only the matted frame, so the scale and
            // alpha uniforms set above have no effect.
            GLES20.glUniform1f(isOverlayLocation, 0f)
        }

        // 设置矩阵
        GLES20.glUniformMatrix4fv(uMVPMatrixLocation, 1, false, drawable.getProjectionMatrix(), 0)
        GlUtil.checkGlError("glUniformMatrix4fv")
        GLES20.glUniformMatrix4fv(uModelMatrixLocation, 1, false, drawable.getModelMatrix(), 0)
        GlUtil.checkGlError("glUniformMatrix4fv")
        GLES20.glUniformMatrix4fv(uTexMatrixLocation, 1, false, drawable.getTextureMatrix(), 0)
        GlUtil.checkGlError("glUniformMatrix4fv")

        // 启用顶点属性数组
        GLES20.glEnableVertexAttribArray(aPositionLocation)
        GlUtil.checkGlError("glEnableVertexAttribArray")
        // Stride is coordsPerVertex * 4 bytes for tightly packed floats, e.g. 3 coords gives 12
        // bytes.
        GLES20.glVertexAttribPointer(
            aPositionLocation, drawable.getCoordsPerVertex(),
            GLES20.GL_FLOAT, false, drawable.getCoordsPerVertex() * 4, drawable.getVertexBuffer()
        )
        GlUtil.checkGlError("glVertexAttribPointer")
        // Texture coordinates are fixed at two floats per vertex (8-byte stride), whatever
        // coordsPerVertex is.
        GLES20.glEnableVertexAttribArray(aTextureCoordLocation)
        GlUtil.checkGlError("glEnableVertexAttribArray")
        GLES20.glVertexAttribPointer(
            aTextureCoordLocation, 2,
            GLES20.GL_FLOAT, false, 2 * 4, drawable.getTextureBuffer()
        )
        // The draw below uses capacity / coordsPerVertex vertices: a 12-float buffer with 3 coords
        // per vertex gives 4 vertices, one quad as a triangle strip. Because capacity is used, any
        // limit set on the buffer is ignored.
        GlUtil.checkGlError("glVertexAttribPointer")

        // 绘制
        GLES20.glDrawArrays(
            GLES20.GL_TRIANGLE_STRIP, 0,
            drawable.getVertexBuffer().capacity() / drawable.getCoordsPerVertex()
        )
        GlUtil.checkGlError("glDrawArrays")
        // The Android binding reads attribute data from each buffer's current position, so both
        // positions are reset to 0 for the next draw.
        drawable.getVertexBuffer().rewind()
        drawable.getTextureBuffer().rewind()

        // 禁用顶点属性数组
        GLES20.glDisableVertexAttribArray(aPositionLocation)
        // Disabling the arrays, unbinding the texture and clearing the program leave GL state
        // neutral for the next program drawing in the same context.
        GLES20.glDisableVertexAttribArray(aTextureCoordLocation)
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 0)
        GLES20.glUseProgram(0)
    }

}
