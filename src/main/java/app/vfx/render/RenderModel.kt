/*
 * The common contract: an id, an editable time range and per-frame vertex building against a
 * projection.
 */
package app.vfx.render

import app.render2.ScreenProjection
import java.nio.FloatBuffer

interface RenderModel {
    val uniqueId : String
    var range: ClosedRange<Float>
    fun buildVertices(orthoCube: ScreenProjection, frameTime: Int): FloatBuffer
}
