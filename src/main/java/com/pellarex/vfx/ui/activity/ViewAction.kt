/*
 * A zero-argument callback on MainActivity whose action is picked by kind. Kind 0 syncs the video
 * to the music panel's scroll and refreshes its icons. Kind 1 scrolls the main timeline to the
 * current position and hides the music edit panel, and kind 2 pauses for interaction and hides
 * that panel.
 */
package com.pellarex.vfx.ui.activity

import app.res.ViewIds
import com.pellarex.vfx.ui.views.BottomMusicEditView
import com.pellarex.vfx.ui.views.BottomMusicView
import com.pellarex.vfx.ui.views.BottomView
import com.pellarex.vfx.ui.views.FXHorizontalScrollView

internal class ViewAction(private val kind: Int, private val target: MainActivity) : () -> (Unit) {

    override fun invoke() {
        when (kind) {
            0 -> {
                val bottomMusicView = target.findViewById<BottomMusicView>(ViewIds.music_view)
                val musicScrollView = bottomMusicView.findViewById<FXHorizontalScrollView>(ViewIds.nsv_container)
                // Here the video follows the scroll, the reverse of kind 1, where the scroll
                // follows the video.
                target.syncVideoToScroll(musicScrollView)
                target.findViewById<BottomMusicView>(ViewIds.music_view).updateIconStatus(target.viewModel.videoCurrentPosition)
            }
            1 -> {
                val veScrollView = target.findViewById<FXHorizontalScrollView>(ViewIds.nsv_container)
                target.scrollToTime(veScrollView, target.viewModel.videoCurrentPosition)
                // Typed as a nullable BottomView, so hide is skipped when the edit panel is
                // absent.
                val bottomView: BottomView? = target.findViewById<BottomMusicEditView>(ViewIds.music_edit_view)
                bottomView?.hide()
            }
            2 -> {
                target.pauseOnInteraction()
                val bottomView: BottomView? = target.findViewById<BottomMusicEditView>(ViewIds.music_edit_view)
                bottomView?.hide()
            }
            else -> throw NullPointerException()
        }
    }
}
