/*
 * Fits the video surface and brush overlay in their container at the given aspect ratio. Each
 * branch clones the container's current constraints, sets the dimension ratio, size and centring
 * for both views, and applies the constraints back. The two views always get identical
 * constraints, so the brush stays aligned over the video.
 */
package app.ui.callbacks

import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import app.res.ViewIds
import com.pellarex.ultrafx.R
import com.pellarex.vfx.ui.activity.SketchKeyframeEditActivity

class VideoLayoutRunnable(
    private val activity: SketchKeyframeEditActivity,
    private val ratio: Float,
    private val dimensionRatio: String
) : Runnable {

    override fun run(): Unit = with(activity) {
        // The ratio is compared with the container's height over width. A 1080x1920 container
        // gives 1.78, so a ratio of 0.5625 takes the first branch: the views span the full width
        // and are centred vertically. An unmeasured container of width 0 gives infinity, which
        // also picks the first branch, or NaN for 0/0, which picks the second.
        if (ratio < findViewById<ConstraintLayout>(ViewIds.csl_video_container).run { this.height.toFloat() / this.width }) {
            val constraintSet = ConstraintSet()
            constraintSet.clone(findViewById<ConstraintLayout>(ViewIds.csl_video_container))
            constraintSet.setDimensionRatio(R.id.glsv_video, dimensionRatio)
            constraintSet.constrainWidth(R.id.glsv_video, ViewGroup.LayoutParams.MATCH_PARENT)
            // MATCH_CONSTRAINT lets the dimension ratio derive this side from the matched one.
            constraintSet.constrainHeight(R.id.glsv_video, ConstraintSet.MATCH_CONSTRAINT)
            constraintSet.centerVertically(R.id.glsv_video, R.id.csl_video_container)

            constraintSet.setDimensionRatio(R.id.brush_view, dimensionRatio)
            constraintSet.constrainWidth(R.id.brush_view, ViewGroup.LayoutParams.MATCH_PARENT)
            constraintSet.constrainHeight(R.id.brush_view, ConstraintSet.MATCH_CONSTRAINT)
            constraintSet.centerVertically(R.id.brush_view, R.id.csl_video_container)
            constraintSet.applyTo(findViewById<ConstraintLayout>(ViewIds.csl_video_container))
        } else {
            val constraintSet = ConstraintSet()
            constraintSet.clone(findViewById<ConstraintLayout>(ViewIds.csl_video_container))
            constraintSet.setDimensionRatio(R.id.glsv_video, dimensionRatio)
            constraintSet.constrainWidth(R.id.glsv_video, ConstraintSet.MATCH_CONSTRAINT)
            // Here the views fill the height and get their width from the ratio, centred
            // horizontally.
            constraintSet.constrainHeight(R.id.glsv_video, ViewGroup.LayoutParams.MATCH_PARENT)
            constraintSet.centerHorizontally(R.id.glsv_video, R.id.csl_video_container)

            constraintSet.setDimensionRatio(R.id.brush_view, dimensionRatio)
            constraintSet.constrainWidth(R.id.brush_view, ConstraintSet.MATCH_CONSTRAINT)
            constraintSet.constrainHeight(R.id.brush_view, ViewGroup.LayoutParams.MATCH_PARENT)
            constraintSet.centerHorizontally(R.id.brush_view, R.id.csl_video_container)
            constraintSet.applyTo(findViewById<ConstraintLayout>(ViewIds.csl_video_container))
        }
    }
}
