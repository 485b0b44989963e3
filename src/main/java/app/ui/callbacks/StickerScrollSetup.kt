/*
 * Scrolls the sticker view to the current video position, then makes scrolling its thumbnail
 * container drive the video.
 */
package app.ui.callbacks

import app.res.ViewIds
import com.pellarex.vfx.ui.activity.MainActivity
import com.pellarex.vfx.ui.views.BottomStickerView
import com.pellarex.vfx.ui.views.FXHorizontalScrollView

class StickerScrollSetup(private val activity: MainActivity) : Runnable {

    override fun run() {
        activity.findViewById<BottomStickerView>(ViewIds.sticker_effect_view).scrollToPosition(activity.viewModel.videoCurrentPosition)
        activity.findViewById<BottomStickerView>(ViewIds.sticker_effect_view).findViewById<FXHorizontalScrollView>(ViewIds.nsv_thumbs_container).run {
            // Here this is the thumbnail scroll view from run, so the activity syncs the video to
            // that container's offset; any earlier listener is replaced.
            scrollChangedListener = {
                activity.syncVideoToScroll(this)
            }
        }
    }
}
