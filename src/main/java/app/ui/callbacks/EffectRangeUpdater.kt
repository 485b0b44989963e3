/*
 * Callback that finds the effect in the filter chain with the given unique id and sets its range
 * to the integer bounds as floats, e.g. 10..40 becomes 10f..40f. An unknown id changes nothing.
 */
package app.ui.callbacks

import app.vfx.render.EmptyRenderModel
import com.pellarex.vfx.ui.activity.MainActivity

/**
 * 特效范围更新
 */
class EffectRangeUpdater(
    private val activity: MainActivity,
    renderModel: EmptyRenderModel
) : (String, IntRange) -> Unit {
    override fun invoke(effectId: String, timestampRange: IntRange) {
        val targetEffect =
            activity.videoRender.filterChain.effects.find { effectId == it.uniqueId }
        targetEffect?.range = timestampRange.first.toFloat()..timestampRange.last.toFloat()
    }
}
