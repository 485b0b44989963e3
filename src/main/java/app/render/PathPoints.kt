/*
 * Flattens lists of point paths into one vertex float array and deep-copies path lists. The paths
 * list and defaultStyle sit on this singleton, so every caller reads and changes the same values.
 */
package app.render

import android.graphics.PointF
import android.graphics.RectF
import com.pellarex.vfx.ui.views.ColorSize

object PathPoints {

    var paths: ArrayList<ArrayList<PointF>> = ArrayList()
    var defaultStyle: ColorSize = ColorSize(0xff772ff2L.toInt(), 0.74f, 40f)

    fun flattenPoints(
        pointPaths: ArrayList<ArrayList<PointF>>, width: Int, height: Int,
        pointSize: Float = 40F, bounds: RectF = RectF()
    ): FloatArray {
        // Each path is mapped on its own, with the same width, height, point size and bounds.
        val list: List<FloatArray> = pointPaths.map {
            PathMapper.mapToVertices(it, width, height, pointSize, bounds)
        }

        // The size is the sum of the per-path lengths, and values are copied in path order. For
        // example, arrays of 4 and 6 floats give 10 floats, with the second path starting at index
        // 4. Empty input gives an empty array.
        return FloatArray(list.sumOf { it.size }).also { flattened ->
            list
                .flatMap { it.asIterable() }
                .forEachIndexed { index, float -> flattened[index] = float }
        }

    }

    /**
     * Every point becomes a new PointF, so editing the copy leaves the source paths untouched.
     */
    fun clonePaths(pointPaths: ArrayList<ArrayList<PointF>>): ArrayList<ArrayList<PointF>> =
        pointPaths.mapTo(ArrayList()) { points -> points.mapTo(ArrayList()) { p -> PointF(p.x, p.y) } }


}
