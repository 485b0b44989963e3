package app.ui.callbacks

import com.pellarex.vfx.ui.activity.MainActivity

class ApplyEffectRunnable(
    private val sticker: c.p.a.a.k_2,
    private val parent: MainActivity
) : Runnable {
    override fun run() {
        parent.redrawTextSticker(sticker)
    }
}
