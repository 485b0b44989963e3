/*
 * Draws an effect layer's texture repeated across a grid of tiles, with the layout taken from
 * mirrorType each time a frame is drawn. The init block compiles the shaders and stores the
 * attribute and uniform locations. Every draw binds the program, uploads the layer's matrices,
 * binds its texture on unit 0 and sends mirrorType.modeValue as the mode uniform. It then points
 * the attributes at the layer's buffers, draws one triangle strip and unbinds what it set. Because
 * mode is uploaded on each draw, a setMirrorType call takes effect on the next frame.
 */
package app.gl.programs

import android.opengl.GLES20
import android.util.Log
import app.render.GlUtil
import app.render.layer.EffectLayer
import app.render.layer.GlTexture
import app.render.layer.Layer
import app.res.GridType

/**
 * MirrorsEffectProgram 实现分镜格子 特效的Program
 * 鏡のエフェクトFilter
 */
class MirrorsEffectProgram : TextureProgram() {

    // Program 的句柄
    var programHandle3 = 0
    // 顶点 在program中的句柄 们
    var aPositionHandle3 = 0
    /**
     * Location of the attribute fed two floats per vertex from the layer's texture buffer.
     */
    var aTextureCoordHandle3 = 0
    // uniform 的句柄 们
    var uMVPMatrixHandle = 0
    /**
     * Location of the matrix that the vertex shader applies to each texture coordinate, keeping
     * only x and y.
     */
    var uTexMatrixHandle = 0
    var sTextureHandle3 = 0
    /**
     * Location of the float uniform whose exact value selects the tile layout in the fragment
     * shader.
     */
    var modeHandle = 0

    // 镜子的类型 枚举 默认是四个格子
    @JvmField
    var mirrorType = GridType.FOUR

    /**
     * 构造函数
     */
    init {
        // 创建Program
        programHandle3 = GlUtil.createProgram(VERTEX_SHADER, FRAGMENT_SHADER)
        GlUtil.checkGlError("createProgram")
        // Construction stops here when the handle is zero, so an instance that finishes init holds
        // a built program.
        if (programHandle3 == 0) {
            throw RuntimeException("Unable to create program")
        }
        // 获取句柄
        Log.d("EffectMirrorsProgram", "Created program $programHandle3 EffectMirrorsProgram")
        // A lookup returns -1 for a name the linked program does not expose, and that value goes
        // to checkLocation with the name.
        aPositionHandle3 = GLES20.glGetAttribLocation(programHandle3, "aPosition")
        GlUtil.checkLocation(aPositionHandle3, "aPosition")
        aTextureCoordHandle3 = GLES20.glGetAttribLocation(programHandle3, "aTextureCoord")
        GlUtil.checkLocation(aTextureCoordHandle3, "aTextureCoord")
        uMVPMatrixHandle = GLES20.glGetUniformLocation(programHandle3, "uMVPMatrix")
        GlUtil.checkLocation(uMVPMatrixHandle, "uMVPMatrix")
        uTexMatrixHandle = GLES20.glGetUniformLocation(programHandle3, "uTexMatrix")
        GlUtil.checkLocation(uTexMatrixHandle, "uTexMatrix")
        sTextureHandle3 = GLES20.glGetUniformLocation(programHandle3, "sTexture")
        modeHandle = GLES20.glGetUniformLocation(programHandle3, "mode")
        GlUtil.checkLocation(modeHandle, "mode")
    }

    /**
     * The frame argument is unused; the layer's own texture in textureId is sampled.
     */
    override fun drawWithFrame(frame: GlTexture?, drawable: Layer) {
        // Ignoring frame makes this call render exactly what drawDrawable renders for the same
        // layer.
        drawDrawable(drawable)
    }

    /**
     * 按当前镜子的样式渲染图层的纹理
     */
    override fun drawDrawable(drawable: Layer) {
        // 渲染当前的纹理帧，整个纹理
        val textureLayer = drawable as EffectLayer
        // 检查之前的OpenGL命令是否出错
        GlUtil.checkGlError("draw start")
        // 选择我们的Program
        GLES20.glUseProgram(programHandle3)
        // 设置投影矩阵
        GLES20.glUniformMatrix4fv(uMVPMatrixHandle,
            1, false, textureLayer.projectionMatrix, 0)
        GlUtil.checkGlError("glUniformMatrix4fv")
        // 设置纹理的坐标矩阵
        GLES20.glUniformMatrix4fv(uTexMatrixHandle, 1, false, textureLayer.textureMatrix, 0)
        GlUtil.checkGlError("glUniformMatrix4fv")
        // 设置着色器的纹理采样器
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0)
        // The texture goes on unit 0, and sTexture is set to 0 next, tying the sampler to that
        // unit.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureLayer.textureId)
        GLES20.glUniform1i(sTextureHandle3, 0)
        // 设置不同的镜子格式
        GLES20.glUniform1f(modeHandle, mirrorType.modeValue)
        // 应用顶点的数据，然后把它们转化为向量点
        GLES20.glEnableVertexAttribArray(aPositionHandle3)
        GlUtil.checkGlError("glEnableVertexAttribArray")
        // Positions are read as coordsPerVertex floats packed back to back, with a stride of
        // coordsPerVertex * 4 bytes.
        GLES20.glVertexAttribPointer(aPositionHandle3, textureLayer.coordsPerVertex,
            GLES20.GL_FLOAT, false, textureLayer.coordsPerVertex * 4,
            textureLayer.vertexBuffer)
        GlUtil.checkGlError("glVertexAttribPointer")
        // 对于纹理的数据做相同的事情
        GLES20.glEnableVertexAttribArray(aTextureCoordHandle3)
        GlUtil.checkGlError("glEnableVertexAttribArray")
        GLES20.glVertexAttribPointer(aTextureCoordHandle3, 2,
            GLES20.GL_FLOAT, false, 2 * 4,
            textureLayer.textureBuffer)
        GlUtil.checkGlError("glVertexAttribPointer")
        // 开始渲染三角形
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0,
            textureLayer.vertexBuffer.capacity() / textureLayer.coordsPerVertex)
        // The vertex count came from capacity / coordsPerVertex; for example, a capacity of 12
        // with 3 coordinates per vertex draws 4 vertices, one quad.
        GlUtil.checkGlError("glDrawArrays")
        // 重置读取位置
        textureLayer.vertexBuffer.rewind()
        // Rewinding puts both buffers back at position zero, ready for the next draw that passes
        // them to glVertexAttribPointer.
        textureLayer.textureBuffer.rewind()
        // 释放资源
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0)
        // The default framebuffer was bound just above, so later drawing targets it unless the
        // caller binds another.
        GLES20.glDisableVertexAttribArray(aPositionHandle3)
        GLES20.glDisableVertexAttribArray(aTextureCoordHandle3)
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0)
        GLES20.glUseProgram(0)
    }

    /**
     * 设置镜子的样式
     * @param type: 样式
     */
    fun setMirrorType(type: GridType) {
        // Only the field changes here and no GL call is made, so the new layout is uploaded by the
        // next drawDrawable.
        mirrorType = type
    }

    /**
     * In the fragment shader, mode 4.0 splits each axis into halves and 9.0 into thirds, and each
     * cell is stretched back to 0..1 so the whole image repeats in every cell. For example, with
     * mode 9 and x = 0.5, the sample lands at (0.5 - 1/3) * 3 = 0.5. Mode 3.0 leaves x alone and
     * maps the lowest and highest thirds of y onto the middle third: y = 0.1 samples 0.433 and y =
     * 0.9 samples 0.567, so all three strips show the texture's middle band.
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
        precision mediump float;
        
        varying vec2 vTextureCoord;
        uniform sampler2D sTexture;
        uniform float mode;
        void main() {
           vec2 uv = vTextureCoord.xy;
           if (mode == 3.0) {
             float y;
             // 0.0～0.5 范围内显示0.25～0.75范围的像素
             if (uv.y >= 0.0 && uv.y <= 1.0 / 3.0) {
                 y = uv.y + 1.0 / 3.0;
             } else if (uv.y > 1.0 / 3.0 && uv.y <= 1.0 - 1.0 /3.0) {
                 // 0.5～1.0范围内显示 0.25～0.75范围的像素
                 y = uv.y;
             } else {
                y = uv.y - 1.0 / 3.0;
             }
             
             // 获取纹理像素，用于显示
             gl_FragColor = texture2D(sTexture, vec2(uv.x, y));
           } else if (mode == 4.0) {
             if (uv.x <= 0.5) {
                 uv.x = uv.x * 2.0;
             }else {
                 uv.x = (uv.x - 0.5) * 2.0;
             }
             
             if (uv.y <= 0.5) {
                 uv.y = uv.y * 2.0;
             }else {
                 uv.y = (uv.y - 0.5) * 2.0;
             }
             
             gl_FragColor = texture2D(sTexture, uv);
           } else if (mode == 9.0) {
                if (uv.x <= 1.0 / 3.0) {
                  uv.x = uv.x * 3.0;
                }else if (uv.x <= 2.0 / 3.0) {
                    uv.x = (uv.x - 1.0 / 3.0) * 3.0;
                }else {
                    uv.x = (uv.x - 2.0 / 3.0) * 3.0;
                }
                
                if (uv.y <= 1.0 / 3.0) {
                    uv.y = uv.y * 3.0;
                }else if (uv.y <= 2.0 / 3.0) {
                    uv.y = (uv.y - 1.0 / 3.0) * 3.0;
                }else {
                    uv.y = (uv.y - 2.0 / 3.0) * 3.0;
                }
        
                gl_FragColor = texture2D(sTexture, uv);
           }
        }
        """

    }
}
