package app.render

import android.graphics.PointF
import android.graphics.RectF
import com.pellarex.vfx.ui.views.ColorSize

/**
 * Holds shared path state and turns point paths into one flat vertex array for drawing.
 */
object PathPoints {

    var paths: ArrayList<ArrayList<PointF>> = ArrayList()
    var defaultStyle: ColorSize = ColorSize(0xff772ff2L.toInt(), 0.74f, 40f)

    fun flattenPoints(
        tempArray: ArrayList<ArrayList<PointF>>, lineWidth: Int, destWidth: Int,
        maxHeight: Float = 40F, rectF: RectF = RectF()
    ): FloatArray {
        val list: List<FloatArray> = tempArray.map {
            PathMapper.mapToVertices(it, lineWidth, destWidth, maxHeight, rectF)
        }

        // The result size is the sum of every path's vertex count, and each path's values follow
        // the previous path's in the same order; an empty input gives an empty array.
        return FloatArray(list.sumOf { it.size }).also { flattened ->
            list
                .flatMap { it.asIterable() }
                .forEachIndexed { index, float -> flattened[index] = float }
        }

    }

    /**
     * Deep copy: every PointF is recreated, so editing the clone never changes the source paths.
     */
    fun clonePaths(tempArray: ArrayList<ArrayList<PointF>>): ArrayList<ArrayList<PointF>> =
        tempArray.mapTo(ArrayList()) { points -> points.mapTo(ArrayList()) { p -> PointF(p.x, p.y) } }


}
