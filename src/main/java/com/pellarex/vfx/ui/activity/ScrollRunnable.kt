/*
 * Runs after EffectClickListener posts it. It shows the effect panel, then scrolls the activity's
 * effect container to the view model's current video position.
 */
package com.pellarex.vfx.ui.activity

import app.res.ViewIds
import com.pellarex.vfx.ui.views.BottomContainerView

internal class ScrollRunnable(private val view: BottomContainerView,
                             private val listener: EffectClickListener) : Runnable {

    override fun run() {
        view.show()
        val mainEffectView = listener.activity.findViewById<BottomContainerView>(ViewIds.effect_container)
        mainEffectView?.scrollToPosition(listener.activity.viewModel.videoCurrentPosition)
    }
}
