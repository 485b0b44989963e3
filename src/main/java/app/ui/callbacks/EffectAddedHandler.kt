/*
 * Handles a newly chosen video effect in order: adds its sticker to the activity, pauses playback,
 * then records an AddEffect tracking event with the effect name.
 */
package app.ui.callbacks

import app.core.tracking.TrackerHolder
import com.pellarex.vfx.models.VideoEffect
import com.pellarex.vfx.ui.activity.MainActivity

// MainActivity 特效添加回调
class EffectAddedHandler(
    private val activity: MainActivity) : (VideoEffect) -> Unit {

    override fun invoke(effect: VideoEffect) {
        activity.addEffectSticker(effect)
        activity.pausePlayback()
        TrackerHolder.track("AddEffect", hashMapOf("name" to effect.effectName))
    }
}
