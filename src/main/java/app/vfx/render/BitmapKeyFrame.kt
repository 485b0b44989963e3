/*
 * Holds one bitmap key frame: its time, four corner points as eight floats, angle, scale and pivot
 * center.
 */
package app.vfx.render

import android.graphics.PointF

data class BitmapKeyFrame(
        override val frameTime: Int,
        val framePosition: FloatArray,
        val angle: Float,
        val scale: Float,
        override val centerPoint: PointF
) : KeyFrame {
    /**
     * Moves the center in place by the scale factors and shifts every corner by the same offset,
     * so the quad moves but is not resized; center (10,20) with factors 2 and 3 moves to (20,60),
     * and each corner moves by (10,40).
     */
    fun scalePoints(scaleX: Float, scaleY: Float) {
        val cx = centerPoint.x
        val cy = centerPoint.y
        centerPoint.x *= scaleX
        centerPoint.y *= scaleY
        val x2 = centerPoint.x
        val y2 = centerPoint.y
        val xChange = x2 - cx
        val yChange = y2 - cy
        framePosition[0] += xChange
        framePosition[1] += yChange
        framePosition[2] += xChange
        framePosition[3] += yChange
        framePosition[4] += xChange
        framePosition[5] += yChange
        framePosition[6] += xChange
        framePosition[7] += yChange
    }
}
