/*
 * Shows the music detail panel through the handler's activity; if the panel is not in the layout,
 * the ?. call does nothing.
 */
package app.ui.callbacks

import com.pellarex.vfx.ui.views.BottomMusicDetailView
import app.res.ViewIds

class ShowMusicDetailRunnable(private val parent: MusicEffectSelectedHandler) : Runnable {
    override fun run() {
        parent.activity.findViewById<BottomMusicDetailView>(ViewIds.music_detail_view)?.show()
    }
}
