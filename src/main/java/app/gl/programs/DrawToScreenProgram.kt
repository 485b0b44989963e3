package app.gl.programs

import android.opengl.GLES11Ext
import android.opengl.GLES20
import android.util.Log
import app.render.GlUtil
import app.render.layer.ImageLayer
import app.render.layer.Layer

/**
 * Program用于渲染一帧纹理到屏幕
 * Program を使用してテクスチャのフレームをスクリーンに描画します.
 */
class DrawToScreenProgram : TextureUtils() {

    // Program 的句柄
    var programHandle = 0
    // 顶点 在program中的句柄 们
    var aPositionHandle = 0
    var aTextureCoordHandle = 0
    // 用于投影 的矩阵句柄 们
    var uProjectionMatrixHandle = 0
    var uModelMatrixHandle = 0
    var uTextureMatrixHandle = 0
    // 纹理对象 的句柄
    var sTextureHandle = 0

    /**
     * 构造函数
     */
    init {
        // 创建Program
        programHandle = GlUtil.createProgram(VERTEX_SHADER, FRAGMENT_SHADER)
        // createProgram returns 0 when the shaders fail, and every handle below would be
        // meaningless, so construction stops here.
        if (programHandle == 0) {
            throw RuntimeException("Unable to create program")
        }
        // 获取属性和Uniform的句柄
        Log.d("DrawToScreenDrawable", "Created program $programHandle DrawToScreenDrawable")
        // A name that the shader omits or that the compiler optimises away returns -1, which
        // checkLocation reports.
        aPositionHandle = GLES20.glGetAttribLocation(programHandle, "aPosition")
        GlUtil.checkLocation(aPositionHandle, "aPosition")
        aTextureCoordHandle = GLES20.glGetAttribLocation(programHandle, "aTextureCoord")
        GlUtil.checkLocation(aTextureCoordHandle, "aTextureCoord")
        uProjectionMatrixHandle = GLES20.glGetUniformLocation(programHandle, "uProjectionMatrix")
        GlUtil.checkLocation(uProjectionMatrixHandle, "uProjectionMatrix")
        uModelMatrixHandle = GLES20.glGetUniformLocation(programHandle, "uModelMatrix")
        GlUtil.checkLocation(uModelMatrixHandle, "uModelMatrix")
        uTextureMatrixHandle = GLES20.glGetUniformLocation(programHandle, "uTextureMatrix")
        GlUtil.checkLocation(uTextureMatrixHandle, "uTextureMatrix")
        sTextureHandle = GLES20.glGetUniformLocation(programHandle, "sTexture")
        GlUtil.checkLocation(sTextureHandle, "sTexture")
    }

    /**
     * 把图层的纹理渲染出来，渲染后删除该纹理
     */
    override fun prepareDrawable(drawable: Layer) {
        // 渲染当前的纹理帧，整个纹理
        val textureLayer = drawable as ImageLayer
        // 检查之前的OpenGL命令是否出错
        GlUtil.checkGlError("draw start")
        // 选择我们的Program
        GLES20.glUseProgram(programHandle)
        GlUtil.checkGlError("glUseProgram")
        // 设置着色器的纹理采样器
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0)
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureLayer.getTextureId())
        // Sampler value 0 matches GL_TEXTURE0 selected above; the two must change together.
        GLES20.glUniform1i(sTextureHandle, 0)
        // 设置投影矩阵
        GLES20.glUniformMatrix4fv(uProjectionMatrixHandle, 1, false,
            textureLayer.getProjectionMatrix(), 0)
        GlUtil.checkGlError("glUniformMatrix4fv")
        // 设置3D模型映射矩阵
        GLES20.glUniformMatrix4fv(uModelMatrixHandle, 1, false, textureLayer.getModelMatrix(), 0)
        GlUtil.checkGlError("glUniformMatrix4fv")
        // 设置纹理的坐标矩阵
        GLES20.glUniformMatrix4fv(uTextureMatrixHandle, 1, false, textureLayer.getTextureMatrix(), 0)
        GlUtil.checkGlError("glUniformMatrix4fv")
        // 应用顶点的数据，然后把它们转化为向量点
        GLES20.glEnableVertexAttribArray(aPositionHandle)
        GlUtil.checkGlError("glEnableVertexAttribArray")
        // The stride is coordsPerVertex floats of 4 bytes each, so the vertex buffer must hold
        // tightly packed floats with no other data between vertices.
        GLES20.glVertexAttribPointer(aPositionHandle, textureLayer.getCoordsPerVertex(),
            GLES20.GL_FLOAT, false, textureLayer.getCoordsPerVertex() * 4,
            textureLayer.getVertexBuffer())
        GlUtil.checkGlError("glVertexAttribPointer")
        // 对于纹理的数据做相同的事情
        GLES20.glEnableVertexAttribArray(aTextureCoordHandle)
        GlUtil.checkGlError("glEnableVertexAttribArray")
        // Texture coordinates are read as two floats per vertex (8 bytes apart), so textureBuffer
        // needs at least two floats for every vertex drawn.
        GLES20.glVertexAttribPointer(aTextureCoordHandle, 2 ,
            GLES20.GL_FLOAT, false, 4 * 2,
            textureLayer.getTextureBuffer())
        GlUtil.checkGlError("glVertexAttribPointer")
        // 开始渲染三角形
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0,
            textureLayer.getVertexBuffer().capacity() / textureLayer.getCoordsPerVertex())
        GlUtil.checkGlError("glDrawArrays")
        // 重置读取位置
        textureLayer.getVertexBuffer().rewind()
        textureLayer.getTextureBuffer().rewind()
        // 释放资源
        GLES20.glDisableVertexAttribArray(aPositionHandle)
        GLES20.glDisableVertexAttribArray(aTextureCoordHandle)
        // This unbinds the external OES target, while textureId was bound to GL_TEXTURE_2D above, so
        // the 2D binding on unit 0 stays set until the texture is deleted.
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 0)
        // The layer's texture is deleted after every draw, so each call consumes textureId and the
        // layer must supply a fresh texture before it is drawn again.
        GLES20.glDeleteTextures(1, intArrayOf(textureLayer.getTextureId()), 0)
        GLES20.glUseProgram(0)
    }

    companion object {
        /**
         * 顶点着色器：投影矩阵 * 模型矩阵 * 顶点位置
         */
        private const val VERTEX_SHADER =
            """uniform mat4 uProjectionMatrix;
        uniform mat4 uModelMatrix;
        uniform mat4 uTextureMatrix;
        attribute vec4 aPosition;
        attribute vec4 aTextureCoord;
        varying vec2 vTextureCoord;
        void main() {
            gl_Position = uProjectionMatrix * uModelMatrix * aPosition;
            vTextureCoord = (uTextureMatrix * aTextureCoord).xy;
        }"""

        /**
         * 片元着色器：直接输出纹理颜色
         */
        private const val FRAGMENT_SHADER =
            """
        precision mediump float;
        varying vec2 vTextureCoord;
        uniform sampler2D sTexture;
        void main() {
             gl_FragColor = texture2D(sTexture, vTextureCoord);
        }"""
    }
}
