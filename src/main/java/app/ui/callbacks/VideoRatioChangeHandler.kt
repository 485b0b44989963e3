/*
 * Callback that stores the chosen ratio string in the view model, applies it to the activity, and
 * records a ChangeCanvas event with the ratio as its type.
 */
package app.ui.callbacks

import app.core.tracking.TrackerHolder
import com.pellarex.vfx.ui.activity.MainActivity

/**
 * 视频比例变更处理器
 */
class VideoRatioChangeHandler(private val activity: MainActivity) : (String) -> Unit {
    override fun invoke(ratio: String) {
        activity.viewModel.videoRatioString = ratio
        activity.applyVideoRatio(ratio)
        TrackerHolder.tracker?.track("ChangeCanvas", hashMapOf("type" to ratio))
    }
}
