/*
 * Routes editor toolbar clicks in MainActivity by the kind fixed at construction. Kinds 0 to 5
 * forward to a tool icon's own click handler, 6 goes back, 7 exports, 8 toggles playback and 9
 * opens a sketch from a captured frame. Starting playback flags each timeline scroll view that is
 * present as auto-playing. It then rebuilds the music players from MusicPlayer's shared segment
 * list, while pausing is handed to the activity.
 */
package com.pellarex.vfx.ui.activity

import android.media.MediaPlayer
import android.view.View
import android.widget.ImageView
import app.core.tracking.TrackerHolder
import app.res.ViewIds
import app.ui.callbacks.QuietErrorConsumer
import app.ui.callbacks.SketchLauncher
import app.media.Analytics
import app.media.MusicPlayer
import app.editor.core.utils.ext.askPermissions
import app.editor.core.utils.ext.hasPermissions
import io.reactivex.android.schedulers.AndroidSchedulers
import app.media.StartTimeComparator
import com.pellarex.ultrafx.R
import com.pellarex.vfx.ui.views.BottomContainerView
import com.pellarex.vfx.ui.views.BottomMusicView
import com.pellarex.vfx.ui.views.BottomStickerView
import com.pellarex.vfx.ui.views.FXHorizontalScrollView

internal class ControlClickListener(private val kind: Int, private val target: MainActivity) : View.OnClickListener {

    override fun onClick(view: View) {
        when (kind) {
            0 -> {
                // Kinds 0 to 5 use performClick, so whatever listener the icon already has runs,
                // along with its click sound and accessibility event.
                target.findViewById<ImageView>(ViewIds.iv_sticker).performClick()
            }
            1 -> {
                target.findViewById<ImageView>(ViewIds.iv_effect).performClick()
            }
            2 -> {
                target.findViewById<ImageView>(ViewIds.iv_canvas).performClick()
            }
            3 -> {
                target.findViewById<ImageView>(ViewIds.iv_text).performClick()
            }
            4 -> {
                target.findViewById<ImageView>(ViewIds.iv_sketch).performClick()
            }
            5 -> {
                target.findViewById<ImageView>(ViewIds.iv_music).performClick()
            }
            6 -> {
                target.onBackPressed()
            }
            7 -> {
                // The SaveVideo event is tracked before the permission check, so it is recorded
                // even when export does not start.
                TrackerHolder.tracker?.track("SaveVideo", HashMap())
                if (hasPermissions(target, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                    target.exportVideoAction()
                } else {
                    // Without the permission, a request with code 1 is made and export is not
                    // started from this click.
                    askPermissions(target, target.getString(R.string.permission_to_save), 1, "android.permission.WRITE_EXTERNAL_STORAGE")
                }
            }
            8 -> {
                val videoControlView = target.findViewById<ImageView>(ViewIds.iv_video_control)
                // The icon's selected state is the play flag: unselected means paused, so this
                // branch starts playback and then selects the icon.
                if (!videoControlView.isSelected) {
                    target.clearStickerSelection()
                    target.videoRender.filterChain.videoSource?.player?.startPlay()
                    // The main timeline and any effect, sticker or music panel are flagged as
                    // auto-playing; a panel that is not in the hierarchy yet returns null and is
                    // skipped.
                    target.findViewById<FXHorizontalScrollView>(ViewIds.nsv_container).videoIsAutoPlaying = true
                    val effectContainerView = target.findViewById<BottomContainerView>(ViewIds.effect_container)
                    if (effectContainerView != null) {
                        val scrollView = effectContainerView.findViewById<FXHorizontalScrollView>(ViewIds.nsv_container)
                        scrollView?.videoIsAutoPlaying = true
                    }
                    val mStickerEffectView = target.findViewById<BottomStickerView>(ViewIds.sticker_effect_view)
                    if (mStickerEffectView != null) {
                        // The sticker panel's scroll view uses nsv_thumbs_container, not
                        // nsv_container like the others.
                        val scrollView = mStickerEffectView.findViewById<FXHorizontalScrollView>(ViewIds.nsv_thumbs_container)
                        scrollView?.videoIsAutoPlaying = true
                    }
                    val bottomMusicView = target.findViewById<BottomMusicView>(ViewIds.music_view)
                    if (bottomMusicView != null) {
                        val scrollView = bottomMusicView.findViewById<FXHorizontalScrollView>(ViewIds.nsv_container)
                        scrollView?.videoIsAutoPlaying = true
                    }
                    videoControlView.isSelected = true
                    effectContainerView?.setNoneSticker()
                    bottomMusicView?.setNoneSticker()

                    // Music players are rebuilt on each start. Segments are sorted in place with
                    // StartTimeComparator, which reorders the shared MusicPlayer.segments list as
                    // well.
                    MusicPlayer.releaseAll()
                    val musicModels = MusicPlayer.segments
                    if (musicModels.size > 1) {
                        musicModels.sortWith(StartTimeComparator())
                    }
                    for (model in musicModels) {
                        val player = MediaPlayer()
                        // A segment whose file cannot be opened or prepared is released and
                        // skipped, so players can hold fewer entries than segments, and their
                        // indices need not line up.
                        try {
                            player.setDataSource(model.path)
                            player.prepare()
                            MusicPlayer.players.add(player)
                        } catch (e: Exception) {
                            player.release()
                        }
                    }
                } else {
                    // A selected icon means playing, so this click hands pausing to
                    // MainActivity.pausePlayback.
                    target.pausePlayback()
                }
            }
            9 -> {
                // observeOn moves the captured frame to the main thread before SketchLauncher
                // handles it, and failures go to QuietErrorConsumer rather than to RxJava's global
                // error handler.
                target.videoRender.captureFrame().observeOn(AndroidSchedulers.mainThread())
                    .subscribe(SketchLauncher(target), QuietErrorConsumer)
            }
            else -> throw NullPointerException()
        }
    }
}
