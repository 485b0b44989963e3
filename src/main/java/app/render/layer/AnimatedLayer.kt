/*
 * A Layer with public, mutable geometry, matrix, texture and MatrixTransform properties. By
 * default it uses a full quad of x y z triples, matrices from GlUtil.createMatrix,
 * DEFAULT_TEXTURE_COORDS and texture id 0.
 */
package app.render.layer

import app.render.GlUtil
import app.render.model.transform.MatrixTransform
import java.nio.FloatBuffer

open class AnimatedLayer(
    private var width: Int,
    private var height: Int,
    var vertexBuffer: FloatBuffer = FULL_QUAD_VERTICES,
    var coordsPerVertex: Int = 3, // x y z
    var projectionMatrix: FloatArray = GlUtil.createMatrix(),
    var modelMatrix: FloatArray = GlUtil.createMatrix(),
    // transform params
    var textureMatrix: FloatArray = GlUtil.createMatrix(),
    var textureBuffer: FloatBuffer = DEFAULT_TEXTURE_COORDS,
    var textureId: Int = 0,
    var animationInfoModel: MatrixTransform = MatrixTransform(floatArrayOf(1f))
) : Layer(
    width,
    height,
    vertexBuffer,
    coordsPerVertex,
    projectionMatrix,
    modelMatrix
){

    /**
     * Overridden so draw reads this class's size, not the separate copy in Layer.
     */
    override fun getHeight() = height
    /**
     * Changes only this class's field; Layer's own size keeps its constructor value, but draw
     * reads it only through these overrides.
     */
    override fun setHeight(height: Int) {
        this.height = height
    }
    override fun getWidth() = width
    override fun setWidth(width: Int) {
        this.width = width
    }

}
