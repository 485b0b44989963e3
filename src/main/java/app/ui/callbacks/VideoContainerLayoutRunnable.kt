/*
 * Runnable that gives the video surface and the brush overlay the same aspect inside their
 * container. It fits them to the container's width or height, depending on how the two ratios
 * compare, and centers them on the other axis.
 */
package app.ui.callbacks

import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import app.res.ViewIds
import com.pellarex.ultrafx.R
import com.pellarex.vfx.ui.activity.SketchActivity

/**
 * 视频容器布局任务
 */
class VideoContainerLayoutRunnable(
    private val activity: SketchActivity,
    private val ratio: Float,
    private val dimensionRatio: String
) : Runnable {
    override fun run() {
        // 按容器高宽比选择约束方式
        val parentRatio =
            1f * activity.findViewById<ConstraintLayout>(ViewIds.csl_video_container).height / activity.findViewById<ConstraintLayout>(
                ViewIds.csl_video_container
            ).width
        // A ratio below the container's, e.g. 0.5625 < 1.39, fills the width and lets the
        // dimension ratio set the height, centered vertically. Otherwise the height fills the
        // container and the width follows, centered horizontally.
        if (ratio < parentRatio) {
            val set = ConstraintSet()
            // Cloning keeps every other constraint in the container, so applyTo changes only these
            // two views.
            set.clone(activity.findViewById<ConstraintLayout>(ViewIds.csl_video_container)) // 从当前布局复制约束
            set.setDimensionRatio(R.id.glsv_video, dimensionRatio)
            set.constrainWidth(R.id.glsv_video, ViewGroup.LayoutParams.MATCH_PARENT)
            set.constrainHeight(R.id.glsv_video, ConstraintSet.MATCH_CONSTRAINT)
            set.centerVertically(R.id.glsv_video, R.id.csl_video_container)

            // The brush view gets the same constraints as the video surface, so the two stay
            // aligned.
            set.setDimensionRatio(R.id.brush_view, dimensionRatio)
            set.constrainWidth(R.id.brush_view, ViewGroup.LayoutParams.MATCH_PARENT)
            set.constrainHeight(R.id.brush_view, ConstraintSet.MATCH_CONSTRAINT)
            set.centerVertically(R.id.brush_view, R.id.csl_video_container)

            set.applyTo(activity.findViewById<ConstraintLayout>(ViewIds.csl_video_container))
        } else {
            val set = ConstraintSet()
            set.clone(activity.findViewById<ConstraintLayout>(ViewIds.csl_video_container)) // 从当前布局复制约束
            set.setDimensionRatio(R.id.glsv_video, dimensionRatio)
            set.constrainWidth(R.id.glsv_video, ConstraintSet.MATCH_CONSTRAINT)
            set.constrainHeight(R.id.glsv_video, ViewGroup.LayoutParams.MATCH_PARENT)
            set.centerHorizontally(R.id.glsv_video, R.id.csl_video_container)

            set.setDimensionRatio(R.id.brush_view, dimensionRatio)
            set.constrainWidth(R.id.brush_view, ConstraintSet.MATCH_CONSTRAINT)
            set.constrainHeight(R.id.brush_view, ViewGroup.LayoutParams.MATCH_PARENT)
            set.centerHorizontally(R.id.brush_view, R.id.csl_video_container)

            set.applyTo(activity.findViewById<ConstraintLayout>(ViewIds.csl_video_container))
        }
    }
}
