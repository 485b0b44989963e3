/*
 * Runnable posted by EffectViewInitializer. It reaches the activity through that host and shows
 * the effect view if it is found.
 */
package app.ui.callbacks

import app.res.ViewIds
import com.pellarex.vfx.ui.views.BottomEffectView

/**
 * 特效视图显示任务
 */
class EffectViewShowRunnable(
    private val host: EffectViewInitializer
) : Runnable {
    override fun run() {
        host.activity.findViewById<BottomEffectView>(ViewIds.effect_view)?.show()
    }
}
