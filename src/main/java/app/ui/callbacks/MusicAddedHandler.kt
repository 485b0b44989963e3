/*
 * Adds the chosen music to the activity, tracks an AddMusic event with its name, then refreshes
 * the music view's icon state for the current video position.
 */
package app.ui.callbacks

import app.core.tracking.TrackerHolder
import app.res.ViewIds
import com.pellarex.vfx.common.config.Music
import com.pellarex.vfx.ui.activity.MainActivity
import com.pellarex.vfx.ui.views.BottomMusicView

// MainActivity 音乐添加回调
class MusicAddedHandler(
    private val activity: MainActivity) : (Music) -> Unit {

    override fun invoke(music: Music) {
        activity.addMusic(music)
        TrackerHolder.track("AddMusic", hashMapOf("name" to music.name))
        val musicView = activity.findViewById<BottomMusicView>(ViewIds.music_view)
        // Runs after addMusic so the icon state can reflect the newly added track.
        musicView.updateIconStatus(activity.viewModel.videoCurrentPosition)
    }
}
