package app.render.layer

import app.render.GlUtil
import app.vfx.render.EffectType
import java.nio.FloatBuffer

/**
 * effectType is the only public property and has no default, so every construction must give one;
 * intensity defaults to 0.
 */
open class EffectLayer(
    private var width: Int,
    private var height: Int,
    private var vertexBuffer: FloatBuffer = FULL_QUAD_VERTICES,
    private var coordsPerVertex: Int = 3, // x y z
    private var projectionMatrix: FloatArray = GlUtil.createMatrix(),
    modelMatrix: FloatArray = GlUtil.createMatrix(),
    // transform params
    private var textureMatrix: FloatArray = GlUtil.createMatrix(),
    private var textureBuffer: FloatBuffer = DEFAULT_TEXTURE_COORDS,
    private var offset: Int = 0,
    private var intensity: Float = 0f,
    var effectType: EffectType
) : Drawable2(
    width,
    height,
    vertexBuffer,
    coordsPerVertex,
    projectionMatrix,
    modelMatrix
){
    /**
     * Overridden so the texture size in draw comes from this class's own fields.
     */
    override fun getHeight() = height
    override fun setHeight(height: Int) {
        this.height = height
    }
    override fun getWidth() = width
    override fun setWidth(width: Int) {
        this.width = width
    }

}
