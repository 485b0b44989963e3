/*
 * Holds a privately settable MatrixTransform; updateAnimateInModel has an empty body.
 */
package app.render.model.transform

import android.graphics.PointF

abstract class ModelAnimator {

    lateinit var transform: MatrixTransform
        private set

    fun updateAnimateInModel(value: Triple<PointF, PointF, PointF>, time: Long = System.currentTimeMillis()) {}
}
