/*
 * A Layer carrying an EffectType and a time value alongside a full-screen quad, texture
 * coordinates and matrices. time and effectType are public vars, so they can be changed between
 * draws. modelMatrix goes only to Layer and is not kept as a property here.
 */
package app.render.layer

import app.render.GlUtil
import app.vfx.render.EffectType
import java.nio.FloatBuffer

/**
 * effectType has no default, so every construction must give one; time defaults to 0.
 */
open class EffectLayer(
    private var width: Int,
    private var height: Int,
    var vertexBuffer: FloatBuffer = FULL_QUAD_VERTICES,
    var coordsPerVertex: Int = 3, // x y z
    var projectionMatrix: FloatArray = GlUtil.createMatrix(),
    modelMatrix: FloatArray = GlUtil.createMatrix(),
    // transform params
    var textureMatrix: FloatArray = GlUtil.createMatrix(),
    var textureBuffer: FloatBuffer = DEFAULT_TEXTURE_COORDS,
    var textureId: Int = 0,
    var time: Float = 0f,
    var effectType: EffectType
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
     * Only this class's field changes, and draw uses it for the output texture's height.
     */
    override fun setHeight(height: Int) {
        this.height = height
    }
    override fun getWidth() = width
    override fun setWidth(width: Int) {
        this.width = width
    }

}
