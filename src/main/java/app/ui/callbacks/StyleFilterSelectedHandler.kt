/*
 * Applies a named style filter. It labels the effect panel with the name, logs an AddStyleFilter
 * event when a tracker is set, and passes the style to the renderer.
 */
package app.ui.callbacks

import android.opengl.GLSurfaceView
import app.res.ViewIds
import com.pellarex.vfx.ui.activity.MainActivity
import com.pellarex.vfx.ui.views.BottomContainerView
import app.core.tracking.TrackerHolder

class StyleFilterSelectedHandler(
    private val activity: MainActivity
) : (String) -> Unit {
    override fun invoke(styleName: String) {
        activity.findViewById<BottomContainerView>(ViewIds.effect_container)
            ?.setFilterName(styleName)
        
        TrackerHolder.tracker?.track(
            "AddStyleFilter", 
            hashMapOf("name" to styleName)
        )
        
        // queueEvent runs the change on the GL surface's render thread rather than the UI thread.
        activity.findViewById<GLSurfaceView>(ViewIds.glsv_video).queueEvent {
            activity.videoRender.setStyleName(styleName)
        }
    }
}
