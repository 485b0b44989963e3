/*
 * Clears the player's playing flag, drops the container's scroll listener, has the activity set up
 * its scroll listeners again, then repositions stickers for the current position.
 */
package app.ui.callbacks

import app.res.ViewIds
import com.pellarex.vfx.ui.activity.MainActivity
import com.pellarex.vfx.ui.views.FXHorizontalScrollView

class ScrollListenerReset(
    private val owner: MainActivity) : Runnable {

    override fun run() {
        owner.videoRender.filterChain.videoSource?.player?.playing = false
        owner.findViewById<FXHorizontalScrollView>(ViewIds.nsv_container).scrollChangedListener = null
        owner.setupScrollListeners()
        owner.updateStickerPositions(owner.viewModel.videoCurrentPosition)
    }
}
