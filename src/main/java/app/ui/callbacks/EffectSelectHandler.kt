/*
 * Applies a chosen effect type in the effect panel. In update mode it retypes the filter-chain
 * effect whose range matches the panel's segment at the current position and renames that
 * segment's view. Otherwise, if no dynamic effect covers the current position, it adds an
 * EmptyRenderModel over the panel's suggested range, adds a panel view with the same id and
 * callbacks, and logs a tracking event. Either way, icon status is refreshed last.
 */
package app.ui.callbacks

import app.core.tracking.TrackerHolder
import app.res.ViewIds
import app.vfx.render.EffectType
import app.vfx.render.EmptyRenderModel
import com.pellarex.vfx.ui.activity.MainActivity
import com.pellarex.vfx.ui.views.BottomContainerView

class EffectSelectHandler(private val activity: MainActivity) : (EffectType) -> Unit {

    override fun invoke(effectType: EffectType): Unit = with(activity) {
        // A missing panel gives null rather than true, so it takes the add branch.
        if (findViewById<BottomContainerView>(ViewIds.effect_container)?.isUpdate == true) {
            // 动态特效更新
            val currentDuration = findViewById<BottomContainerView>(ViewIds.effect_container)
                ?.getCurrentDuration(viewModel.videoCurrentPosition)

            if (null != currentDuration) {
                // The segment's IntRange ends are converted to floats to match, so 2000..5000
                // becomes 2000.0..5000.0. If nothing matches, only the view is renamed.
                videoRender.filterChain.effects
                    .find { it.range == currentDuration.range.first.toFloat()..currentDuration.range.last.toFloat() }
                    ?.let { model ->
                        model.type = effectType
                    }
                findViewById<BottomContainerView>(ViewIds.effect_container)
                    ?.updateDynamicEffect(effectType.effectName)
            }
        } else {
            if (findViewById<BottomContainerView>(ViewIds.effect_container)
                    ?.hasDynamicEffect(viewModel.videoCurrentPosition) != true
            ) {
                // 添加新的动态特效
                val editRange = findViewById<BottomContainerView>(ViewIds.effect_container)
                    ?.getEffectRange(viewModel.videoCurrentPosition)
                if (null != editRange) {
                    // The model and the panel view share this id, so the range and reset callbacks
                    // address the same effect.
                    val uniqueId =
                        System.currentTimeMillis().toString() + "uniqueId" + effectType.effectName
                    val dynamicEffect = EmptyRenderModel(effectType, editRange.first.toFloat()..editRange.last.toFloat(), uniqueId)
                    videoRender.filterChain.effects.add(dynamicEffect)

                    findViewById<BottomContainerView>(ViewIds.effect_container)
                        ?.addEffectView(
                            effectType.effectName,
                            uniqueId,
                            editRange,
                            EffectRangeUpdater(activity, dynamicEffect),
                            EffectResetAction(activity, dynamicEffect)
                        )
                }
            }
            // This is logged on every add-branch call, even when an effect already covered the
            // position.
            TrackerHolder.tracker?.track(
                "AddEffectFilter", hashMapOf("name" to effectType.effectName)
            )
        }
        findViewById<BottomContainerView>(ViewIds.effect_container)
            ?.updateDynamicEffectIconStatus(viewModel.videoCurrentPosition)
    }
}
