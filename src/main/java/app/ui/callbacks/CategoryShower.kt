/*
 * When run, finds the music category view in the owning activity and shows it; a missing view is
 * skipped.
 */
package app.ui.callbacks

import app.res.ViewIds
import com.pellarex.vfx.ui.activity.MainActivity
import com.pellarex.vfx.ui.views.BottomMusicCategoryView

// MainActivity 显示音乐分类视图
class CategoryShower(
    private val owner: MainActivity) : Runnable {

    override fun run() {
        owner.findViewById<BottomMusicCategoryView>(ViewIds.music_category_view)?.show()
    }
}
