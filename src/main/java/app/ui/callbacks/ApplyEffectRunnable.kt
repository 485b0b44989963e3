/*
 * Hands one text sticker back to the main activity for redrawing when it is run as a Runnable.
 */
package app.ui.callbacks

import com.pellarex.vfx.ui.activity.MainActivity
import com.xiaopo.flying.sticker.TextSticker

class ApplyEffectRunnable(
    private val sticker: TextSticker,
    private val parent: MainActivity
) : Runnable {
    override fun run() {
        parent.redrawTextSticker(sticker)
    }
}
