/*
 * Runnable that prepares the effect container's thumbnail list. It gives the list the adapter
 * found through the activity's rv_thumbs lookup, then, once the list's queued work runs, scrolls
 * the container to the view model's current video position.
 */
package app.ui.callbacks

import androidx.recyclerview.widget.RecyclerView
import app.res.ViewIds
import com.pellarex.vfx.ui.activity.MainActivity
import com.pellarex.vfx.ui.views.BottomContainerView

/**
 * 视频缩略图设置任务
 */
class EffectThumbsSetupRunnable(private val activity: MainActivity) : Runnable {
    override fun run() {
        // 设置适配器
        activity.findViewById<BottomContainerView>(ViewIds.effect_container).run {
            findViewById<RecyclerView>(ViewIds.rv_thumbs).apply {
                adapter = activity.findViewById<RecyclerView>(ViewIds.rv_thumbs).adapter
            }
        }

        // 初始化滚动位置
        activity.findViewById<BottomContainerView>(ViewIds.effect_container).run {
            // Posting defers the scroll until after pending layout work. The container is looked
            // up again as nullable in case it is gone by then.
            findViewById<RecyclerView>(ViewIds.rv_thumbs).post {
                activity.findViewById<BottomContainerView?>(ViewIds.effect_container)?.scrollToPosition(
                    activity.viewModel.videoCurrentPosition
                )
            }
        }
    }
}
