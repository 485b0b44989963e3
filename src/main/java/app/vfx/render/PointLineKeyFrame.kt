/*
 * One key frame of point lines: a time, a center and lists of points.
 */
package app.vfx.render

import android.graphics.PointF

data class PointLineKeyFrame(
    override val frameTime: Int,
    override val centerPoint: PointF,
    val pointKeyPoints: ArrayList<ArrayList<PointF>>
): KeyFrame
