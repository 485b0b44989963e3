package app.render

import android.graphics.PointF
import android.graphics.RectF
import kotlin.math.ceil
import kotlin.math.hypot
import kotlin.math.max
import kotlin.math.min

/**
 * Turns a stroke of points (0..1 of the view's width and height) into the (x, y) vertices of
 * points drawn along it, in the ScreenProjection space of a width x height viewport. Points are
 * added between the key points, a quarter of the point size apart, so the drawn points form a
 * line.
 */
object PathMapper {

    fun mapToVertices(points: ArrayList<PointF>, width: Int, height: Int, pointSize: Float, bounds: RectF): FloatArray {
        val pixels = points.map { PointF(it.x * width, it.y * height) }
        val spacing = max(1f, pointSize / 4f)
        val dense = ArrayList<PointF>()
        pixels.forEachIndexed { index, point ->
            if (index > 0) {
                val previous = pixels[index - 1]
                val steps = ceil(hypot(point.x - previous.x, point.y - previous.y) / spacing).toInt()
                for (step in 1 until steps) {
                    val t = step.toFloat() / steps
                    dense.add(PointF(previous.x + (point.x - previous.x) * t, previous.y + (point.y - previous.y) * t))
                }
            }
            dense.add(point)
        }
        val vertices = FloatArray(dense.size * 2)
        dense.forEachIndexed { index, point ->
            bounds.set(min(bounds.left, point.x), min(bounds.top, point.y), max(bounds.right, point.x), max(bounds.bottom, point.y))
            if (height > width) {
                vertices[index * 2] = point.x * 2 / width - 1
                vertices[index * 2 + 1] = (1 - point.y * 2 / height) * height / width
            } else {
                vertices[index * 2] = (point.x * 2 / width - 1) * width / height
                vertices[index * 2 + 1] = 1 - point.y * 2 / height
            }
        }
        return vertices
    }
}
