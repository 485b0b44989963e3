/*
 * When run, adds a keyframe for this sticker's id at the view model's current playback position.
 */
package app.ui.callbacks

import com.pellarex.vfx.ui.activity.MainActivity
import com.xiaopo.flying.sticker.Sticker

class StickerRefreshRunnable(
    private val activity: MainActivity,
    private val sticker: Sticker
) : Runnable {

    override fun run(): Unit = with(activity) {
        addKeyFrame(viewModel.videoCurrentPosition, sticker.stickerId)
    }
}
