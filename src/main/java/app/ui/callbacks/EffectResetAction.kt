/*
 * Zero-argument callback that calls the main activity's pauseOnInteraction each time it is
 * invoked.
 */
package app.ui.callbacks

import app.vfx.render.EmptyRenderModel
import com.pellarex.vfx.ui.activity.MainActivity

/**
 * 交互暂停回调
 */
class EffectResetAction(
    private val activity: MainActivity,
    renderModel: EmptyRenderModel
) : () -> Unit {
    override fun invoke() {
        activity.pauseOnInteraction()
    }
}
