/*
 * A bottom panel that shows music segments on a timeline and switches its add, edit and delete
 * controls on or off depending on whether the current position falls inside a segment. Each
 * segment is kept in two places: as a StickerDuration in the StickerDurationView and as a
 * MusicModel in MusicPlayer.segments, matched by stickerId equal to id. changeMusicRange and
 * deleteDuration update both. Callers should call updateIconStatus whenever the position moves,
 * because it stores currentPosition, which the edit and delete handlers read.
 */
package com.pellarex.vfx.ui.views

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.core.tracking.TrackerHolder
import app.media.MusicPlayer
import app.media.getColorCompat
import com.blankj.utilcode.util.ScreenUtils
import com.pellarex.ultrafx.R
import com.pellarex.vfx.models.MusicModel

class BottomMusicView @JvmOverloads constructor(
        context: Context,
        attr: AttributeSet? = null,
        defStyleAttr: Int = 0
) : BottomView(context, attr, defStyleAttr) {

    /**
     * The setter passes the value to the duration view's totalLength before storing it.
     * scrollToPosition divides by this value, so set it before scrolling.
     */
    var duration = 0
        set(value) {
            findViewById<StickerDurationView>(R.id.music_duration_view)
                    .totalLength = value
            field = value
        }

    var onClickEdit: ((musicModel: MusicModel) -> Unit)? = null

    var onClickMusic: (() -> Unit)? = null

    var onClickDelete: (() -> Unit)? = null

    var onClickHide: (() -> Unit)? = null

    /**
     * This is the last position given to updateIconStatus, and the edit and delete handlers test
     * segment ranges against it.
     */
    var currentPosition = 0

    /**
     * 为 false 时编辑和删除按钮不响应点击
     */
    var itemIsClickable = true

    init {
        // Padding of half the screen width minus indicator_width on each side lets the content's
        // start and end scroll to the middle of the screen. For example, a 1080px screen with a
        // 4px indicator gives 536px per side.
        findViewById<LinearLayout>(R.id.ll_container).setPadding(
                ScreenUtils.getScreenWidth() / 2 - resources.getDimensionPixelSize(R.dimen.indicator_width), 0,
                ScreenUtils.getScreenWidth() / 2 - resources.getDimensionPixelSize(R.dimen.indicator_width), 0
        )
        // The panel slides away before onClickHide runs.
        findViewById<ImageView>(R.id.iv_effect_up).setOnClickListener {
            hide()
            onClickHide?.invoke()
        }

        findViewById<ImageView>(R.id.iv_edit).setOnClickListener {
            if (!itemIsClickable) return@setOnClickListener
            // Walks the segments from the last entry down to the first, calling onClickEdit for
            // every one whose range contains currentPosition, so overlapping segments cause
            // several calls. A segment with no matching MusicModel is skipped. A missing view
            // gives size 0, and the loop does not run.
            for (index in (findViewById<StickerDurationView>(R.id.music_duration_view)
                ?.stickerDurations?.size ?: 0) - 1 downTo 0) {
                val musicDuration = findViewById<StickerDurationView>(R.id.music_duration_view)
                    ?.stickerDurations?.get(index) ?: return@setOnClickListener
                if (musicDuration.range.contains(currentPosition)) {
                    val currentSticker = MusicPlayer.segments.firstOrNull {
                        it.id == musicDuration.stickerId
                    }
                    if (currentSticker != null) {
                        onClickEdit?.invoke(currentSticker)
                    }
                }
            }
        }

        // The callback runs first. The segment is then removed, and the icons are re-evaluated at
        // the same position, so add-music becomes enabled again if no segment remains there.
        findViewById<ImageView>(R.id.iv_delete).setOnClickListener {
            if (!itemIsClickable) return@setOnClickListener
            onClickDelete?.invoke()
            deleteDuration()
            updateIconStatus(currentPosition)
        }

        findViewById<ImageView>(R.id.iv_music).setOnClickListener {
            onClickMusic?.invoke()
        }

        findViewById<StickerDurationView>(R.id.music_duration_view).setDurationColor(resources.getColorCompat(R.color.color_volume))
        findViewById<StickerDurationView>(R.id.music_duration_view).type = StickerDurationView.Type.UNSLIDEABLE

        // The starting state matches what updateIconStatus sets for a position with no segment.
        findViewById<ImageView>(R.id.iv_music).isEnabled = true
        findViewById<ImageView>(R.id.iv_edit).isEnabled = false
        findViewById<ImageView>(R.id.iv_delete).isEnabled = false

        findViewById<TextView>(R.id.tv_music).isEnabled = true
        findViewById<TextView>(R.id.tv_edit).isEnabled = false
        findViewById<TextView>(R.id.tv_delete).isEnabled = false

        // Text labels forward clicks to their icons, so the itemIsClickable guards also apply to
        // the labels.
        findViewById<TextView>(R.id.tv_music).setOnClickListener {
            findViewById<ImageView>(R.id.iv_music).performClick()
        }

        findViewById<TextView>(R.id.tv_delete).setOnClickListener {
            findViewById<ImageView>(R.id.iv_delete).performClick()
        }

        findViewById<TextView>(R.id.tv_edit).setOnClickListener {
            findViewById<ImageView>(R.id.iv_edit).performClick()
        }
    }

    /**
     * IntRange.contains includes both ends, so 3..5 contains 5.
     */
    private fun hasDuration(position: Int): Boolean {
        val durations = findViewById<StickerDurationView>(R.id.music_duration_view).stickerDurations
        durations.forEach {
            if (it.range.contains(position)) return true
        }
        return false
    }

    /**
     * A return of -1 from addStickerDuration is treated as the segment being rejected.
     */
    fun addMusicDuration(stickerDuration: StickerDuration): Boolean {
        return findViewById<StickerDurationView>(R.id.music_duration_view)
            .addStickerDuration(stickerDuration) != -1
    }

    /**
     * Only the first segment with a matching id is changed in each store, and the view is
     * invalidated so it redraws the new range. MusicPlayer keeps ranges 1000 times larger, so 2..7
     * becomes 2000..7000.
     */
    fun changeMusicRange(musicModel: MusicModel, finalRange: IntRange) {
        val musicDuration = findViewById<StickerDurationView>(R.id.music_duration_view)
            ?.stickerDurations?.firstOrNull {
            it.stickerId == musicModel.id
            }
        musicDuration?.let {
            it.range = finalRange
            findViewById<StickerDurationView>(R.id.music_duration_view)?.invalidate()
        }

        MusicPlayer.segments.firstOrNull { it.id == musicModel.id }?.apply {
            range = (finalRange.first * 1000..finalRange.last * 1000)
        }
    }

    /**
     * Maps the position proportionally onto the scrollable distance, which is content width minus
     * viewport width. For example, with content 3000 and viewport 1000, the distance is 2000;
     * position 30 of duration 120 gives 0.25 × 2000 = 500.
     */
    fun scrollToPosition(position: Int) {
        val allThumbWidth = findViewById<FXHorizontalScrollView>(R.id.nsv_container).getChildAt(0).width
        val scrollOffset = allThumbWidth - findViewById<FXHorizontalScrollView>(R.id.nsv_container).width
        val xOffset = (position * 1f / duration * scrollOffset).toInt()
        findViewById<FXHorizontalScrollView>(R.id.nsv_container).scrollTo(xOffset, 0)
    }

    fun setNoneSticker() {
        findViewById<StickerDurationView>(R.id.music_duration_view)?.currentHandlingSticker = null
        findViewById<StickerDurationView>(R.id.music_duration_view)?.invalidate()
    }

    /**
     * Removes at most one segment, the last one in the list containing currentPosition, from both
     * stores. It also clears the selected sticker and records a DeleteMusic event when the segment
     * has text.
     */
    private fun deleteDuration() {
        for (index in (findViewById<StickerDurationView>(R.id.music_duration_view)
            ?.stickerDurations?.size ?: 0) - 1 downTo 0) {
            val musicDuration = findViewById<StickerDurationView>(R.id.music_duration_view)
                ?.stickerDurations?.get(index) ?: return
            if (musicDuration.range.contains(currentPosition)) {
                findViewById<StickerDurationView>(R.id.music_duration_view)?.stickerDurations
                        ?.remove(musicDuration)
                MusicPlayer.segments.find {
                    it.id == musicDuration.stickerId
                }?.let {
                    MusicPlayer.segments.remove(it)
                }

                findViewById<StickerDurationView>(R.id.music_duration_view)
                    ?.currentHandlingSticker = null
                musicDuration.text?.let {
                    TrackerHolder.tracker?.track("DeleteMusic", hashMapOf("name" to it))
                }
                return
            }
        }
    }

    /**
     * Inside a segment, edit and delete are enabled and add-music is disabled. Outside a segment,
     * the reverse applies.
     */
    fun updateIconStatus(position: Int) {
        currentPosition = position
        val hasDuration = hasDuration(currentPosition)
        findViewById<ImageView>(R.id.iv_music).isEnabled = !hasDuration
        findViewById<ImageView>(R.id.iv_edit).isEnabled = hasDuration
        findViewById<ImageView>(R.id.iv_delete).isEnabled = hasDuration

        findViewById<TextView>(R.id.tv_music).isEnabled = !hasDuration
        findViewById<TextView>(R.id.tv_edit).isEnabled = hasDuration
        findViewById<TextView>(R.id.tv_delete).isEnabled = hasDuration
    }

    override fun getLayoutRes(): Int =
        R.layout.view_bottom_music
}
