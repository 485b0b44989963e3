/*
 * Callback that removes only the first effect in the filter chain whose float range contains the
 * given frame index. If none matches, nothing changes.
 */
package app.ui.callbacks

import com.pellarex.vfx.ui.activity.MainActivity

/**
 * 移除包含指定帧的特效
 */
class EffectRemover(private val activity: MainActivity) : (Int) -> Unit {
    override fun invoke(frameIndex: Int) {
        // 获取特效容器
        val effectContainer = activity.videoRender.filterChain

        // 查找第一个包含该帧的特效
        effectContainer.effects.find {
            it.range.contains(frameIndex.toFloat())
        }?.also {
            //移除
            effectContainer.effects.remove(it)
        }
    }
}
