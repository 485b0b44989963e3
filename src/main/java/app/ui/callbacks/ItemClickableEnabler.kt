/*
 * When invoked, makes items in the activity's music view clickable again; the view must exist, as
 * its lookup is used without a null check.
 */
package app.ui.callbacks

import app.res.ViewIds
import com.pellarex.vfx.ui.activity.MainActivity
import com.pellarex.vfx.ui.views.BottomMusicView

// MainActivity 音乐项恢复可点击回调
class ItemClickableEnabler(
    private val owner: MainActivity) : () -> Unit {

    override fun invoke() {
        owner.findViewById<BottomMusicView>(ViewIds.music_view).itemIsClickable = true
    }
}
