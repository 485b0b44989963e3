/*
 * Draws an EffectLayer with a repeating shake, in which the image zooms up to 1.1x about its
 * center while its red and blue channels are sampled from points pushed apart along the diagonal,
 * then snaps back. The init block compiles the shader pair and looks up the attribute and uniform
 * locations once, so construction needs a current GL context. drawDrawable then uploads the
 * layer's matrices, texture and time, feeds its vertex and texture-coordinate buffers, draws a
 * triangle strip and resets GL state. As a TextureProgram, it can be run through the base draw(),
 * which decides whether the output lands in a newly attached framebuffer.
 */
package app.gl.programs

import android.opengl.GLES20
import android.util.Log
import app.render.GlUtil
import app.render.layer.EffectLayer
import app.render.layer.GlTexture
import app.render.layer.Layer

/**
 * TextureProgram's init runs before this one, so each instance builds two GL programs: the base
 * pass-through program used by drawFrame and the shake program held in programHandle4.
 */
class EffectShakeProgram : TextureProgram() {
    private var programHandle4 = 0

    private var aPositionHandle4 = 0
    private var aTextureCoordHandle4 = 0
    private var uMVPMatrixHandle = 0
    private var uTexMatrixHandle = 0
    private var sTextureHandle4 = 0
    private var timeHandle = 0

    init {
        // Worked values for the fragment shader: at Time 0.35, progress is 0.35 / 0.7 = 0.5, so
        // the red sample moves by +0.01 and the blue sample by -0.01 on both axes, and scale is
        // 1.05. A texture coordinate of 0.0 then maps to 0.5 - 0.5 / 1.05 ≈ 0.024, so a smaller
        // area fills the quad and the picture looks enlarged. At Time 0.7, mod() brings progress
        // back to 0, which gives the jump.
        programHandle4 = GlUtil.createProgram(
            """uniform mat4 uMVPMatrix;
        uniform mat4 uTexMatrix;
        attribute vec4 aPosition;
        attribute vec4 aTextureCoord;
        varying vec2 vTextureCoord;
        void main() {
            gl_Position = uMVPMatrix * aPosition;
            vTextureCoord = (uTexMatrix * aTextureCoord).xy;
        }""", """
            precision highp float;
            // 纹理采样器
            uniform sampler2D sTexture;
            // 纹理坐标
            varying vec2 vTextureCoord;
            // 时间撮
            uniform float Time;
            void main() {
              // 一次抖动滤镜的时长 0.7
                float duration = 0.7;
                // 放大图片上限
                float maxScale = 1.1;
                // 颜色偏移步长
                float offset = 0.02;
                
                // 进度[0,1]
                float progress = mod(Time, duration) / duration; // 0~1
                // 颜色偏移值范围[0,0.02]
                vec2 offsetCoords = vec2(offset, offset) * progress;
                // 缩放范围[1.0-1.1];
                float scale = 1.0 + (maxScale - 1.0) * progress;
                
                // 放大纹理坐标.
                vec2 ScaleTextureCoords = vec2(0.5, 0.5) + (vTextureCoord - vec2(0.5, 0.5)) / scale;
                
                // 获取3组颜色rgb
                // 原始颜色+offsetCoords
                vec4 maskR = texture2D(sTexture, ScaleTextureCoords + offsetCoords);
                // 原始颜色-offsetCoords
                vec4 maskB = texture2D(sTexture, ScaleTextureCoords - offsetCoords);
                // 原始颜色
                vec4 mask = texture2D(sTexture, ScaleTextureCoords);
                
                // 从3组来获取颜色:
                // maskR.r,mask.g,maskB.b 注意这3种颜色取值可以打乱或者随意发挥.不一定写死.只是效果会有不一样.大家可以试试.
                // mask.a 获取原图的透明度
                gl_FragColor = vec4(maskR.r, mask.g, maskB.b, mask.a);
            }
            """
        )
        GlUtil.checkGlError("createProgram")
        if (programHandle4 == 0) {
            throw RuntimeException("Unable to create program")
        }
        Log.d("EffectShakeProgram", "Created program $programHandle4 EffectShakeProgram")

        // get locations of attributes and uniforms
        aPositionHandle4 = GLES20.glGetAttribLocation(programHandle4, "aPosition")
        // The names looked up here must match the shader source above exactly, because GL returns
        // -1 for a name that the linked program does not have.
        GlUtil.checkLocation(aPositionHandle4, "aPosition")
        aTextureCoordHandle4 = GLES20.glGetAttribLocation(programHandle4, "aTextureCoord")
        GlUtil.checkLocation(aTextureCoordHandle4, "aTextureCoord")
        uMVPMatrixHandle = GLES20.glGetUniformLocation(programHandle4, "uMVPMatrix")
        GlUtil.checkLocation(uMVPMatrixHandle, "uMVPMatrix")
        uTexMatrixHandle = GLES20.glGetUniformLocation(programHandle4, "uTexMatrix")
        GlUtil.checkLocation(uTexMatrixHandle, "uTexMatrix")
        sTextureHandle4 = GLES20.glGetUniformLocation(programHandle4, "sTexture")

        timeHandle = GLES20.glGetUniformLocation(programHandle4, "Time")
        GlUtil.checkLocation(timeHandle, "Time")
    }

    override fun drawWithFrame(texture: GlTexture?, drawable: Layer) {
        drawDrawable(drawable)
    }


    override fun drawDrawable(drawable: Layer) {
        // The cast throws ClassCastException for any Layer that is not an EffectLayer, so this
        // program can only be handed effect layers.
        drawable as EffectLayer
        GlUtil.checkGlError("draw start")

        // Select the program.
        GLES20.glUseProgram(programHandle4)

        // GLES 2.0 requires transpose to be false, so projectionMatrix must already be a 16-float
        // column-major array.
        GLES20.glUniformMatrix4fv(
            uMVPMatrixHandle, 1, false,
            drawable.projectionMatrix, 0
        )
        GlUtil.checkGlError("glUniformMatrix4fv")

        GLES20.glUniformMatrix4fv(
            uTexMatrixHandle, 1, false,
            drawable.textureMatrix, 0
        )
        GlUtil.checkGlError("glUniformMatrix4fv")

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0)
        // The layer's textureId is bound as a GL texture name, so it must hold a valid 2D
        // texture id.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, drawable.textureId)
        GLES20.glUniform1i(sTextureHandle4, 0)


        // The layer's time value drives the shader's Time uniform, so raising it advances the
        // shake cycle rather than strengthening the effect.
        GLES20.glUniform1f(timeHandle, drawable.time)

        // Enable the "aPosition" vertex attribute.
        GLES20.glEnableVertexAttribArray(aPositionHandle4)
        GlUtil.checkGlError("glEnableVertexAttribArray")

        // The stride is coordsPerVertex floats of 4 bytes each, so 3 coordinates give 12 bytes per
        // vertex. The client buffer is read from its current position, which is why it is rewound
        // after the draw.
        GLES20.glVertexAttribPointer(
            aPositionHandle4, drawable.coordsPerVertex, GLES20.GL_FLOAT, false,
            drawable.coordsPerVertex * 4, drawable.vertexBuffer
        )

        GlUtil.checkGlError("glVertexAttribPointer")

        // Enable the "aTextureCoord" vertex attribute.
        GLES20.glEnableVertexAttribArray(aTextureCoordHandle4)
        GlUtil.checkGlError("glEnableVertexAttribArray")

        GLES20.glVertexAttribPointer(
            aTextureCoordHandle4, 2, GLES20.GL_FLOAT, false,
            2 * 4, drawable.textureBuffer
        )

        // The vertex count below is the float capacity divided by coordsPerVertex. For example, 12
        // floats / 3 = 4 vertices, which the triangle strip turns into a two-triangle quad.
        GlUtil.checkGlError("glVertexAttribPointer")

        // Draw the rect.
        GLES20.glDrawArrays(
            GLES20.GL_TRIANGLE_STRIP, 0, drawable.vertexBuffer.capacity() /
                    drawable.coordsPerVertex
        )
        GlUtil.checkGlError("glDrawArrays")

        // Rewinding puts both buffers back at position 0, so the next draw's glVertexAttribPointer
        // starts at the first vertex again.
        drawable.vertexBuffer.rewind()
        drawable.textureBuffer.rewind()

        // Done -- disable vertex array, texture, and program.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0)
        GLES20.glDisableVertexAttribArray(aPositionHandle4)
        GLES20.glDisableVertexAttribArray(aTextureCoordHandle4)
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0)
        GLES20.glUseProgram(0)
    }

}
