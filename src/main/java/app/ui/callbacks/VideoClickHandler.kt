/*
 * Callback for a tapped video in the list. It records a ClickVideo event, then opens the trim
 * screen for that video's path from the listener's activity.
 */
package app.ui.callbacks

import app.core.tracking.TrackerHolder
import com.pellarex.vfx.models.LocalVideoModel
import com.pellarex.vfx.ui.activity.ChooseVideoActivity
import com.pellarex.vfx.ui.activity.TrimActivity

/**
 * 视频点击处理
 */
class VideoClickHandler(private val parentListener: ChooseVideoActivity.VideoListListener) : (LocalVideoModel) -> Unit {
    override fun invoke(model: LocalVideoModel) {
        TrackerHolder.tracker?.track("ClickVideo", HashMap())
        TrimActivity.launch(parentListener.activity, model.path)
    }
}
