/*
 * A Layer holding geometry, projection and draw values as public properties, with no defaults, so
 * every argument is required. Its own size fields sit behind the overridden getters that set the
 * size of draw's output texture.
 */
package app.render.layer

import java.nio.FloatBuffer

/**
 * The point texture, colour and point size are stored but never read here.
 */
class ColorLayer(
    private var width: Int,
    private var height: Int,
    var vertexBuffer: FloatBuffer,
    var coordsPerVertex: Int,
    var projectionMatrix: FloatArray,
    modelMatrix: FloatArray,
    var textureId: Int,
    var color: Int,
    var pointSize: Float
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
     * Only this class's height changes; the next draw creates a texture of the new size.
     */
    override fun setHeight(height: Int) {
        this.height = height
    }
    override fun getWidth() = width
    override fun setWidth(width: Int) {
        this.width = width
    }


}
