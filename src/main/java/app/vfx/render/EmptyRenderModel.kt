/*
 * A render model carrying only an effect type, time range and id; it builds an empty buffer with
 * no vertices.
 */
package app.vfx.render

import app.render2.ScreenProjection
import java.nio.FloatBuffer

class EmptyRenderModel(
    var type: EffectType,
    override var range: ClosedRange<Float>,
    override val uniqueId : String
) : RenderModel {
    override fun buildVertices(
        orthoCube: ScreenProjection,
        frameTime: Int
    ): FloatBuffer {
        return FloatBuffer.allocate(0)
    }
}
