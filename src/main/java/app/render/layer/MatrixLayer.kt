/*
 * A Layer holding a texture matrix, coordinates, a texture id and lutTextureId as public
 * properties, with no defaults. Its own size sits behind the overridden getters that set draw's
 * output size.
 */
package app.render.layer

import java.nio.FloatBuffer

open class MatrixLayer(
    private var width: Int,
    private var height: Int,
    var vertexBuffer: FloatBuffer,
    var coordsPerVertex: Int,
    var projectionMatrix: FloatArray,
    modelMatrix: FloatArray,
    var textureMatrix: FloatArray,
    var textureBuffer: FloatBuffer,
    var textureId: Int,
    var lutTextureId: Int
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
     * Only this class's field changes; the next draw allocates at this height.
     */
    override fun setHeight(height: Int) {
        this.height = height
    }
    override fun getWidth() = width
    override fun setWidth(width: Int) {
        this.width = width
    }


}
