/*
 * Callback that inflates and sets up the bottom effect view on first use, then posts a runnable
 * that shows it.
 */
package app.ui.callbacks

import android.view.View
import android.view.ViewStub
import app.res.ViewIds
import com.pellarex.vfx.ui.activity.MainActivity
import com.pellarex.vfx.ui.views.BottomEffectView

/**
 * 特效视图初始化宿主
 */
class EffectViewInitializer(val activity: MainActivity) : () -> Unit {
    override fun invoke() {
        // 检查 ViewStub 是否存在，并显示它
        activity.findViewById<ViewStub?>(ViewIds.effect_view_sub)?.apply {
            visibility = View.VISIBLE
            activity.setupEffectView()
        }

        // 特效视图显示
        activity.findViewById<BottomEffectView>(ViewIds.effect_view)?.post(
            EffectViewShowRunnable(this)
        )
    }
}
