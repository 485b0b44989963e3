/*
 * The time and center point shared by both key frame kinds.
 */
package app.vfx.render

import android.graphics.PointF

interface KeyFrame {
    val frameTime: Int
    val centerPoint: PointF
}
