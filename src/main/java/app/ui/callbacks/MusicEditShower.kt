/*
 * Opens the music edit panel for one model: blocks item clicks in the music view, loads the model
 * into the edit view, then shows it.
 */
package app.ui.callbacks

import app.res.ViewIds
import com.pellarex.vfx.models.MusicModel
import com.pellarex.vfx.ui.activity.MainActivity
import com.pellarex.vfx.ui.views.BottomMusicEditView
import com.pellarex.vfx.ui.views.BottomMusicView

// MainActivity 显示音乐编辑控件
class MusicEditShower(
    private val owner: MainActivity,
    private val model: MusicModel) : Runnable {

    override fun run() {
        val musicView = owner.findViewById<BottomMusicView>(ViewIds.music_view)
        // ItemClickableEnabler sets this back to true.
        musicView.itemIsClickable = false
        val editView = owner.findViewById<BottomMusicEditView>(ViewIds.music_edit_view)
        editView.setMusic(model)
        editView.show()
    }

}
