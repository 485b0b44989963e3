package app.ui.callbacks

import android.opengl.GLSurfaceView
import android.util.Log
import androidx.constraintlayout.widget.ConstraintLayout
import app.res.ViewIds
import com.pellarex.ultrafx.R
import com.pellarex.vfx.ui.activity.MainActivity

class AspectRatioAdjuster(
    private val activity: MainActivity,
    private val aspectRatio: Float,
    private val surfaceId: String
) : Runnable {
    override fun run() {
        val containerRatio = activity.findViewById<ConstraintLayout>(ViewIds.csl_video_container).height /
                activity.findViewById<ConstraintLayout>(ViewIds.csl_video_container).width.toFloat()
        
        if (aspectRatio < containerRatio) {
            h.g.b.b().run {
                c(activity.findViewById<ConstraintLayout>(ViewIds.csl_video_container)).run {
                    a(R.id.glsv_video, surfaceId)
                    d(R.id.glsv_video, -1)
                    c(R.id.glsv_video, 0)
                    b(R.id.glsv_video, R.id.csl_video_container)
                    
                    a(R.id.sticker_view, surfaceId)
                    d(R.id.sticker_view, -1)
                    c(R.id.sticker_view, 0)
                    b(R.id.sticker_view, R.id.csl_video_container)
                    a(activity.findViewById<ConstraintLayout>(ViewIds.csl_video_container))
                }
            }
        } else {
            h.g.b.b().run {
                c(activity.findViewById<ConstraintLayout>(ViewIds.csl_video_container)).run {
                    a(R.id.glsv_video, surfaceId)
                    d(R.id.glsv_video, 0)
                    c(R.id.glsv_video, -1)
                    a(R.id.glsv_video, R.id.csl_video_container)
                    
                    a(R.id.sticker_view, surfaceId)
                    d(R.id.sticker_view, 0)
                    c(R.id.sticker_view, -1)
                    a(R.id.sticker_view, R.id.csl_video_container)
                    a(activity.findViewById<ConstraintLayout>(ViewIds.csl_video_container))
                }
            }
        }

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
