/*
 * Base for layers that expose geometry, matrices and texture through overridable getters rather
 * than public properties. Every constructor value is private, and only the size and vertex buffer
 * can be replaced later. Layer.draw sizes its output texture from getWidth and getHeight, which
 * read this class's fields.
 */
package app.render.layer

import app.render.GlUtil
import java.nio.FloatBuffer

open class BaseLayer(
    private var width: Int,
    private var height: Int,
    private var vertexBuffer: FloatBuffer = FULL_QUAD_VERTICES,
    private var coordsPerVertex: Int = 3, // x y z
    private var projectionMatrix: FloatArray = GlUtil.createMatrix(),
    private var modelMatrix: FloatArray = GlUtil.createMatrix(),
    // transform params
    private var textureMatrix: FloatArray = GlUtil.createMatrix(),
    private var textureBuffer: FloatBuffer = DEFAULT_TEXTURE_COORDS,
    private var textureId: Int = 0
) : Layer(
    width,
    height,
    vertexBuffer,
    coordsPerVertex,
    projectionMatrix,
    modelMatrix
){
    override fun getHeight() = height
    /**
     * Only this class's copy changes, so the next draw allocates its texture at the new size.
     */
    override fun setHeight(height: Int) {
        this.height = height
    }
    override fun getWidth() = width
    override fun setWidth(width: Int) {
        this.width = width
    }

    /**
     * Returns the stored array itself, so a caller that edits it changes this layer's matrix.
     */
    open fun getModelMatrix() = modelMatrix
    open fun getProjectionMatrix() = projectionMatrix
    open fun getTextureBuffer() = textureBuffer
    open fun getTextureId() = textureId

    // transforms
    open fun getTextureMatrix() = textureMatrix
    open fun getVertexBuffer() = vertexBuffer
    /**
     * coordsPerVertex has no setter, so a new buffer must use the same number of floats per vertex
     * as the constructor value.
     */
    open fun setVertexBuffer(vertexBuffer: FloatBuffer) {
        this.vertexBuffer = vertexBuffer
    }

    open fun getCoordsPerVertex() = coordsPerVertex
}
