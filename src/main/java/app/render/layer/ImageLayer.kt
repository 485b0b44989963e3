package app.render.layer

import app.render.GlUtil
import java.nio.FloatBuffer

/**
 * Its defaults differ from BaseLayer's only in using TEXTURE_COORDS. It keeps private copies of
 * every constructor value and overrides each BaseLayer getter to return them. BaseLayer receives
 * no texture values, so the texture matrix, buffer and id reach callers only through these
 * overrides.
 */
class ImageLayer(
    private var width: Int,
    private var height: Int,
    private var vertexBuffer: FloatBuffer = FULL_QUAD_VERTICES,
    private var coordsPerVertex: Int = 3, // x y z
    private var projectionMatrix: FloatArray = GlUtil.createMatrix(),
    private var modelMatrix: FloatArray = GlUtil.createMatrix(),
    // transform params
    private var textureMatrix: FloatArray = GlUtil.createMatrix(),
    private var textureBuffer: FloatBuffer = TEXTURE_COORDS,
    private var textureId: Int = 0
) : BaseLayer(
    width,
    height,
    vertexBuffer,
    coordsPerVertex,
    projectionMatrix,
    modelMatrix
){
    /**
     * These size overrides read this class's fields, so draw sizes its output from them rather
     * than from BaseLayer's copies.
     */
    override fun getHeight() = height
    override fun setHeight(height: Int) {
        this.height = height
    }
    override fun getWidth() = width
    override fun setWidth(width: Int) {
        this.width = width
    }

    override fun getModelMatrix() = modelMatrix
    override fun getProjectionMatrix() = projectionMatrix
    override fun getTextureBuffer() = textureBuffer
    override fun getTextureId() = textureId

    // transforms
    override fun getTextureMatrix() = textureMatrix
    override fun getVertexBuffer() = vertexBuffer
    /**
     * Replaces only this class's copy; BaseLayer's field keeps the original buffer, which goes
     * unread while getVertexBuffer stays overridden.
     */
    override fun setVertexBuffer(vertexBuffer: FloatBuffer) {
        this.vertexBuffer = vertexBuffer
    }

    override fun getCoordsPerVertex() = coordsPerVertex


}
