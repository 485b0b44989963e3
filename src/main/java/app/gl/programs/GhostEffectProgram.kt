/*
 * Draws an effect layer's texture with a pulsing ghost overlay, blending each pixel's normal
 * sample with a sample from a zoomed-in copy of the texture. The init block builds the program and
 * looks up every location once, so it needs a current GL context. Each draw then binds the
 * program, uploads the layer's matrices, texture and time, points the two attributes at the
 * layer's buffers, draws one triangle strip and unbinds what it set.
 */
package app.gl.programs

import android.opengl.GLES20
import android.util.Log
import app.render.GlUtil
import app.render.layer.EffectLayer
import app.render.layer.GlTexture
import app.render.layer.Layer

/**
 * GhostEffectProgram 实现灵魂出窍 特效的Program
 * ソウルエフェクトFilter
 */
class GhostEffectProgram : TextureProgram() {

    // Program 的句柄
    var programHandle2 = 0
    // 顶点 在program中的句柄 们
    var aPositionHandle2 = 0
    var aTextureCoordHandle2 = 0
    // 用于变换 的矩阵句柄 们
    var uMVPMatrixHandle = 0
    /**
     * Location of the matrix the vertex shader applies to each texture coordinate before keeping
     * only its x and y.
     */
    var uTexMatrixHandle = 0
    // 纹理对象 的句柄
    var sTextureHandle2 = 0
    // 时间戳 的句柄
    var timeHandle = 0

    /**
     * 构造函数
     */
    init {
        // 创建Program
        programHandle2 = GlUtil.createProgram(VERTEX_SHADER, FRAGMENT_SHADER)
        GlUtil.checkGlError("createProgram")
        // A zero handle means the program could not be built, so construction fails instead of
        // leaving an object that cannot draw.
        if (programHandle2 == 0) {
            throw RuntimeException("Unable to create program")
        }
        // 获取属性和Uniform的句柄
        Log.d("EffectGhostProgram", "Created program $programHandle2 EffectGhostProgram")
        // Each lookup returns -1 for a name the linked program does not expose, and that value is
        // passed to checkLocation together with the name.
        aPositionHandle2 = GLES20.glGetAttribLocation(programHandle2, "aPosition")
        GlUtil.checkLocation(aPositionHandle2, "aPosition")
        aTextureCoordHandle2 = GLES20.glGetAttribLocation(programHandle2, "aTextureCoord")
        GlUtil.checkLocation(aTextureCoordHandle2, "aTextureCoord")
        uMVPMatrixHandle = GLES20.glGetUniformLocation(programHandle2, "uMVPMatrix")
        GlUtil.checkLocation(uMVPMatrixHandle, "uMVPMatrix")
        uTexMatrixHandle = GLES20.glGetUniformLocation(programHandle2, "uTexMatrix")
        GlUtil.checkLocation(uTexMatrixHandle, "uTexMatrix")
        sTextureHandle2 = GLES20.glGetUniformLocation(programHandle2, "sTexture")

        // Time carries the layer's time value, and the fragment shader treats it as seconds
        // that repeat every 0.7 units.
        timeHandle = GLES20.glGetUniformLocation(programHandle2, "Time")
        GlUtil.checkLocation(timeHandle, "Time")
    }

    /**
     * The incoming frame is not used; the layer's own texture in textureId is what gets drawn.
     */
    override fun drawWithFrame(frame: GlTexture?, drawable: Layer) {
        // Both entry points therefore render the same output for a given layer.
        drawDrawable(drawable)
    }

    /**
     * 用灵魂出窍特效渲染图层的纹理
     */
    override fun drawDrawable(drawable: Layer) {
        // 渲染当前的纹理帧，整个纹理
        val textureLayer = drawable as EffectLayer
        // 检查之前的OpenGL命令是否出错
        GlUtil.checkGlError("draw start")
        // 选择我们的Program
        GLES20.glUseProgram(programHandle2)
        // 设置投影矩阵
        GLES20.glUniformMatrix4fv(uMVPMatrixHandle,
            1, false, textureLayer.projectionMatrix, 0)
        GlUtil.checkGlError("glUniformMatrix4fv")
        // 设置纹理的坐标矩阵
        GLES20.glUniformMatrix4fv(uTexMatrixHandle, 1, false, textureLayer.textureMatrix, 0)
        GlUtil.checkGlError("glUniformMatrix4fv")
        // 设置着色器的纹理采样器
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0)
        // The layer's texture sits on unit 0, and the sampler uniform is set to 0 below so the
        // shader reads that same unit.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureLayer.textureId)
        GLES20.glUniform1i(sTextureHandle2, 0)
        // 设置时间戳信息
        GLES20.glUniform1f(timeHandle, textureLayer.time)
        // 应用顶点的数据，然后把它们转化为向量点
        GLES20.glEnableVertexAttribArray(aPositionHandle2)
        GlUtil.checkGlError("glEnableVertexAttribArray")
        GLES20.glVertexAttribPointer(aPositionHandle2, textureLayer.coordsPerVertex,
            GLES20.GL_FLOAT, false, textureLayer.coordsPerVertex * 4,
            textureLayer.vertexBuffer)
        GlUtil.checkGlError("glVertexAttribPointer")
        // 对于纹理的数据做相同的事情
        GLES20.glEnableVertexAttribArray(aTextureCoordHandle2)
        GlUtil.checkGlError("glEnableVertexAttribArray")
        GLES20.glVertexAttribPointer(aTextureCoordHandle2, 2,
            GLES20.GL_FLOAT, false, 2 * 4,
            textureLayer.textureBuffer)
        GlUtil.checkGlError("glVertexAttribPointer")
        // 开始渲染三角形
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0,
            textureLayer.vertexBuffer.capacity() / textureLayer.coordsPerVertex)
        // The draw counts vertices as the vertex buffer's capacity divided by coordsPerVertex; for
        // example, a capacity of 8 with 2 coordinates per vertex gives 4 vertices, one quad as two
        // strip triangles.
        GlUtil.checkGlError("glDrawArrays")
        // 重置读取位置
        textureLayer.vertexBuffer.rewind()
        // Both buffers are rewound so their position is back at zero the next time they are handed
        // to glVertexAttribPointer.
        textureLayer.textureBuffer.rewind()
        // 释放资源
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0)
        // The default framebuffer was bound just above, so later drawing goes there unless the
        // caller binds another target.
        GLES20.glDisableVertexAttribArray(aPositionHandle2)
        GLES20.glDisableVertexAttribArray(aTextureCoordHandle2)
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0)
        GLES20.glUseProgram(0)
    }

    /**
     * The fragment shader computes progress = mod(Time, 0.7) / 0.7, then alpha = 0.4 * (1 -
     * progress) and scale = 1 + 0.8 * progress, and pulls the sample point toward the centre by
     * dividing its offset from 0.5 by scale. For Time = 1.05, progress is 0.5, alpha is 0.2 and
     * scale is 1.4. So x = 0.9 samples the copy at 0.5 + 0.4 / 1.4 ≈ 0.786, and the output is 80%
     * original plus 20% enlarged copy.
     */
    companion object {
        /**
         * vertexShader 顶点着色语言通常用于处理与顶点有关的数据，比如顶点位置变换，法线变换和归一化，
         * 纹理坐标变换，顶点光照和顶点颜色的计算
         * VERTEX_SHADER
         */
        private const val VERTEX_SHADER =
            """uniform mat4 uMVPMatrix;
        uniform mat4 uTexMatrix;
        attribute vec4 aPosition;
        attribute vec4 aTextureCoord;
        varying vec2 vTextureCoord;
        void main() {
            gl_Position = uMVPMatrix * aPosition;
            vTextureCoord = (uTexMatrix * aTextureCoord).xy;
        }"""

        /**
         * fragmentShader 像素着色语言用在可编程的fragment处理上，它用在光栅阶段之后，
         * 像素由新的数据，譬如颜色覆盖、纹理应用、雾化等等，最后绘制到屏幕上。
         * FRAGMENT_SHADER
         */
        private const val FRAGMENT_SHADER =
            """
        precision highp float;
        // 纹理采样器
        uniform sampler2D sTexture;
        // 纹理坐标
        varying vec2 vTextureCoord;
        // 时间撮
        uniform float Time;
        void main() {
            // 一次灵魂出窍效果的时长 0.7
           float duration = 0.7;
           // 透明度上限
           float maxAlpha = 0.4;
           // 放大图片上限
           float maxScale = 1.8;
           
           // 进度值[0,1]
           float progress = mod(Time, duration) / duration; // 0~1
           // 透明度[0,0.4]
           float alpha = maxAlpha * (1.0 - progress);
           // 缩放比例[1.0,1.8]
           float scale = 1.0 + (maxScale - 1.0) * progress;
           
           // 放大纹理坐标
           // 根据放大比例，得到放大纹理坐标 [0,0],[0,1],[1,1],[1,0]
           float weakX = 0.5 + (vTextureCoord.x - 0.5) / scale;
           float weakY = 0.5 + (vTextureCoord.y - 0.5) / scale;
           // 放大纹理坐标
           vec2 weakTextureCoords = vec2(weakX, weakY);
           
           // 获取对应放大纹理坐标下的纹素(颜色值rgba)
           vec4 weakMask = texture2D(sTexture, weakTextureCoords);
          
           // 原始的纹理坐标下的纹素(颜色值rgba)
           vec4 mask = texture2D(sTexture, vTextureCoord);
           
           // 颜色混合 默认颜色混合方程式 = mask * (1.0-alpha) + weakMask * alpha;
           gl_FragColor = mask * (1.0 - alpha) + weakMask * alpha;
        
        }
        """
    }
}
