/*
 * A Layer exposing vertices, matrices, texture coordinates and texture id as public mutable
 * properties with no defaults. Each must be given at construction and can be swapped between
 * draws, and it keeps modelMatrix as a property too.
 */
package app.render.layer

import java.nio.FloatBuffer

open class TexturedLayer(
    private var width: Int,
    private var height: Int,
    var vertexBuffer: FloatBuffer,
    var coordsPerVertex: Int,
    var projectionMatrix: FloatArray,
    var modelMatrix: FloatArray,
    var textureMatrix: FloatArray,
    var textureBuffer: FloatBuffer,
    var textureId: Int
) : Layer(
    width,
    height,
    vertexBuffer,
    coordsPerVertex,
    projectionMatrix,
    modelMatrix
){

    /**
     * Overridden so draw reads this class's size fields, not Layer's.
     */
    override fun getHeight() = height
    /**
     * Only this class's field changes; the next draw allocates its output texture at the new
     * height.
     */
    override fun setHeight(height: Int) {
        this.height = height
    }
    override fun getWidth() = width
    override fun setWidth(width: Int) {
        this.width = width
    }

}
