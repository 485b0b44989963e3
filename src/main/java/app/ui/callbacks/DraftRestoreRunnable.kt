/*
 * Runnable that rebuilds the effect editing UI from a saved draft. It applies the draft's filter
 * on the GL thread, inflates and sets up the effect container, then recreates the duration track
 * and fills it with the draft's saved durations.
 */
package app.ui.callbacks

import android.opengl.GLSurfaceView
import android.view.View
import android.view.ViewStub
import app.res.ViewIds
import com.pellarex.vfx.models.DraftModel
import com.pellarex.vfx.ui.activity.MainActivity
import com.pellarex.vfx.ui.views.BottomContainerView
import com.pellarex.vfx.ui.views.StickerDuration

/**
 * 草稿恢复任务
 */
class DraftRestoreRunnable(
    private val activity: MainActivity,
    private val draft: DraftModel
) : Runnable {
    override fun run() {
        // 设置滤镜
        activity.findViewById<GLSurfaceView>(ViewIds.glsv_video).queueEvent {
            activity.videoRender.setFilter(draft.filterName)
        }

        // 初始化容器
        if (activity.findViewById<ViewStub?>(ViewIds.effect_container_sub) != null) {
            activity.findViewById<ViewStub>(ViewIds.effect_container_sub)
                .setVisibility(View.VISIBLE)
            activity.setupEffectContainer()
        }

        activity.findViewById<BottomContainerView>(ViewIds.effect_container)?.setFilterName(draft.filterName)
        // The duration view must be assigned before the loop, because each add below goes through
        // effectDurationView and is skipped while it is null.
        activity.findViewById<BottomContainerView>(ViewIds.effect_container)?.apply {
            effectDurationView = addEffectDurationView {
                activity.pauseOnInteraction() // 交互暂停
            }
        }

        draft.effectDurationList.forEach {
            activity.findViewById<BottomContainerView>(ViewIds.effect_container)?.effectDurationView?.addStickerDuration(
                StickerDuration.createStickerDurationFromDraft(it)
            )
        }
    }
}
