/*
 * Opens the bottom music detail panel for a chosen music effect. It inflates the panel on first
 * use, passes it the effect, then posts a task that shows it.
 */
package app.ui.callbacks

import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import app.res.ViewIds
import com.pellarex.vfx.common.config.MusicEffect
import com.pellarex.vfx.ui.activity.MainActivity
import com.pellarex.vfx.ui.views.BottomMusicDetailView

class MusicEffectSelectedHandler(val activity: MainActivity) : (MusicEffect) -> Unit {
    override fun invoke(musicEffect: MusicEffect) {
        // The stub can only be found until it is inflated; after that findViewById returns null,
        // so inflation and setup run on the first selection only.
        val musicDetailViewStub = activity.findViewById<ViewStub>(ViewIds.music_detail_sub)
        if (musicDetailViewStub != null) {
            musicDetailViewStub.visibility = View.VISIBLE
            activity.setupMusicDetailView()
        }

        activity.findViewById<BottomMusicDetailView>(ViewIds.music_detail_view)
            ?.setMusicEffect(musicEffect)
        
        // Showing is posted to the panel's queue so it happens after the effect is set and the
        // newly inflated view is attached.
        activity.findViewById<ViewGroup>(ViewIds.music_detail_view)
            ?.post(ShowMusicDetailRunnable(this))
    }
}
