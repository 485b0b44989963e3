/*
 * Runnable that wires the effect container's horizontal scroll view to playback. Touching it
 * pauses the video, and every scroll change syncs the video to the scroll view and refreshes the
 * dynamic effect icons.
 */
package app.ui.callbacks

import app.res.ViewIds
import com.pellarex.vfx.ui.activity.MainActivity
import com.pellarex.vfx.ui.views.BottomContainerView
import com.pellarex.vfx.ui.views.FXHorizontalScrollView

/**
 * 特效滚动设置任务
 */
class EffectScrollSetupRunnable(private val activity: MainActivity) : Runnable {
    override fun run() {
        // 初始化滚动视图
        activity.findViewById<BottomContainerView>(ViewIds.effect_container).run {
            findViewById<FXHorizontalScrollView>(ViewIds.nsv_container).apply {
                // 触摸时交互暂停
                setOnTouchListener { _, _ ->
                    activity.pauseOnInteraction()
                    // Returning false leaves the touch unconsumed, so the scroll view still
                    // handles it after the pause.
                    false
                }
                // 滚动监听 -> 视频同步
                scrollChangedListener = {
                    val nsv = activity.findViewById<BottomContainerView>(ViewIds.effect_container).run {
                        findViewById<FXHorizontalScrollView>(ViewIds.nsv_container)
                    }
                    activity.syncVideoToScroll(nsv)
                    activity.findViewById<BottomContainerView>(ViewIds.effect_container).updateDynamicEffectIconStatus(
                        activity.viewModel.videoCurrentPosition
                    )
                }
            }
        }
    }
}
