/*
 * Fits the video surface and the sticker overlay inside their container by rewriting the
 * container's constraints. The container's height-to-width ratio decides the layout. Either both
 * views fill the width and take their height from the dimension ratio, or they fill the height and
 * take their width from it. The same ratio string is applied to both views so the overlay stays
 * aligned with the video. The container is measured when this runs, so it should already be laid
 * out.
 */
package app.ui.callbacks

import android.opengl.GLSurfaceView
import android.util.Log
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import app.res.ViewIds
import com.pellarex.ultrafx.R
import com.pellarex.vfx.ui.activity.MainActivity

class AspectRatioAdjuster(
    private val activity: MainActivity,
    private val aspectRatio: Float,
    private val dimensionRatio: String
) : Runnable {
    override fun run() {
        // Computed as height over width: a 1000 by 1500 portrait container gives 1.5.
        val containerRatio = activity.findViewById<ConstraintLayout>(ViewIds.csl_video_container).height /
                activity.findViewById<ConstraintLayout>(ViewIds.csl_video_container).width.toFloat()
        
        // When aspectRatio is below the container's ratio (for example 1.0 against 1.5), both
        // views take the full width. MATCH_CONSTRAINT lets the dimension ratio set their height,
        // and they are centred vertically.
        if (aspectRatio < containerRatio) {
            ConstraintSet().run {
                clone(activity.findViewById<ConstraintLayout>(ViewIds.csl_video_container)).run {
                    setDimensionRatio(R.id.glsv_video, dimensionRatio)
                    constrainWidth(R.id.glsv_video, ViewGroup.LayoutParams.MATCH_PARENT)
                    constrainHeight(R.id.glsv_video, ConstraintSet.MATCH_CONSTRAINT)
                    centerVertically(R.id.glsv_video, R.id.csl_video_container)
                    
                    setDimensionRatio(R.id.sticker_view, dimensionRatio)
                    constrainWidth(R.id.sticker_view, ViewGroup.LayoutParams.MATCH_PARENT)
                    constrainHeight(R.id.sticker_view, ConstraintSet.MATCH_CONSTRAINT)
                    centerVertically(R.id.sticker_view, R.id.csl_video_container)
                    // applyTo replaces the container's constraints with the cloned set plus these
                    // edits.
                    applyTo(activity.findViewById<ConstraintLayout>(ViewIds.csl_video_container))
                }
            }
        } else {
            // Otherwise, including an equal ratio, the roles swap: the views take the full height,
            // get their width from the ratio and are centred horizontally.
            ConstraintSet().run {
                clone(activity.findViewById<ConstraintLayout>(ViewIds.csl_video_container)).run {
                    setDimensionRatio(R.id.glsv_video, dimensionRatio)
                    constrainWidth(R.id.glsv_video, ConstraintSet.MATCH_CONSTRAINT)
                    constrainHeight(R.id.glsv_video, ViewGroup.LayoutParams.MATCH_PARENT)
                    centerHorizontally(R.id.glsv_video, R.id.csl_video_container)
                    
                    setDimensionRatio(R.id.sticker_view, dimensionRatio)
                    constrainWidth(R.id.sticker_view, ConstraintSet.MATCH_CONSTRAINT)
                    constrainHeight(R.id.sticker_view, ViewGroup.LayoutParams.MATCH_PARENT)
                    centerHorizontally(R.id.sticker_view, R.id.csl_video_container)
                    applyTo(activity.findViewById<ConstraintLayout>(ViewIds.csl_video_container))
                }
            }
        }

        // Posted to the view's queue so the logged width and height are read later, after the
        // constraint change has had a chance to take effect.
        activity.findViewById<GLSurfaceView>(ViewIds.glsv_video).post {
            Log.d(
                "MainActivity", 
                "adjustVideoSurfaceAspect: " +
                        "${activity.findViewById<GLSurfaceView>(ViewIds.glsv_video).width}, " +
                        "${activity.findViewById<GLSurfaceView>(ViewIds.glsv_video).height}"
            )
        }
    }
}
