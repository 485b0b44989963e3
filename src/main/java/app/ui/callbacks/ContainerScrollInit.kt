/*
 * When invoked, scrolls the activity's main horizontal scroll container to the video's current
 * playback position, using the activity's own scrollToTime.
 */
package app.ui.callbacks

import app.res.ViewIds
import com.pellarex.vfx.ui.activity.MainActivity
import com.pellarex.vfx.ui.views.FXHorizontalScrollView

class ContainerScrollInit(private val activity: MainActivity) : () -> Unit {

    override fun invoke() {
        val nsvContainer = activity.findViewById<FXHorizontalScrollView>(ViewIds.nsv_container)
        activity.scrollToTime(nsvContainer,activity.viewModel.videoCurrentPosition)
    }
}
