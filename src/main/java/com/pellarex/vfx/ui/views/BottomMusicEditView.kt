/*
 * Shows a bottom panel for trimming one music clip. setMusic stores the model, starts playback,
 * shows the clip length and loads a range seek bar; the bar's listener keeps startMs and endMs
 * current and rewrites the length label. Pressing a thumb stops playback, and releasing it
 * restarts from startMs. Close discards the selection, while confirm writes a changed selection
 * into the model, reports it through onDurationChange and updates the matching MusicPlayer
 * segment.
 */
package com.pellarex.vfx.ui.views

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.MotionEvent
import android.widget.ImageView
import android.widget.TextView
import app.res.ViewIds
import app.media.Analytics
import app.media.MusicPlayer
import com.pellarex.ultrafx.R
import com.pellarex.vfx.models.MusicModel

class BottomMusicEditView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet,
    defStyleAttr: Int = 0
) : BottomView(context, attributeSet, defStyleAttr) {

    override fun getLayoutRes(): Int {
        return R.layout.view_bottom_music_edit
    }


    init {
        // Close drops the model, so confirm has nothing to apply afterwards, and zeroes the seek
        // bar's selection.
        findViewById<ImageView>(ViewIds.iv_close).setOnClickListener {
            MusicPlayer.releaseCurrent()
            hide()
            musicModel = null
            onClickHide?.invoke()
            findViewById<SeekBarView>(ViewIds.seek_bar).run {
                setSelectedMinValue(0)
                setSelectedMaxValue(0)
            }

        }

        findViewById<ImageView>(ViewIds.iv_confirm).setOnClickListener {
            onClickHide?.invoke()
            MusicPlayer.releaseCurrent()
            hide()

            // Applies the selection only when a model is loaded and the bar was dragged since the
            // last setMusic; in both cases startMs and endMs go back to 0.
            musicModel?.let {
                if (hasChanged) {
                    changeMusicDuration(it);
                    val model =
                        MusicPlayer.segments.find { item ->
                            item.id == it.id
                        }
                    // Copies the model's range onto the player segment with the same id; if no
                    // segment matches, segments stay untouched.
                    model?.range = it.range
                }
                startMs = 0
                endMs = 0
            }

            musicModel = null
        }
    }

    /**
     * Scales the selection by 1000, the inverse of the division in setMusic: startMs 1500 and
     * endMs 4500 give 1500000..4500000. It then hands the model to onDurationChange.
     */
    private fun changeMusicDuration(it: MusicModel) {
        it.apply {
            timestampRange = IntRange(startMs * 1000, endMs * 1000)
            Log.d("BottomMusicEditView", "timestampRange: $timestampRange")
        }
        onDurationChange?.invoke(it)
    }

    var onClickHide: (() -> Unit)? = null

    private var musicModel: MusicModel? = null



    /**
     * Only the seek bar listener sets this, and setMusic clears it, so confirming without dragging
     * leaves the model as it was.
     */
    var hasChanged = false

    var startMs = 0
    var endMs = 0

    var onDurationChange: ((MusicModel) -> Unit)? = null


    @SuppressLint("SetTextI18n")
    fun setMusic(music: MusicModel) {
        this.musicModel = music

        MusicPlayer.prepareAndPlay(
            music.path
        )

        findViewById<TextView>(ViewIds.tv_duration).text =
            String.format(
                resources.getString(R.string.total),
                Analytics.formatDuration((music.range.last - music.range.first) / 1000L / 1000)
            )
        startMs = 0
        // endMs starts as the full span divided by 1000, but confirm only uses it after the
        // listener has overwritten it.
        endMs = ((music.range.last - music.range.first) / 1000).toInt()
        hasChanged = false

        findViewById<SeekBarView>(ViewIds.seek_bar).run {
            setMinShootTime(0)
            setNotifyWhileDragging(true)

            absoluteMinValuePrim = 0.0
            absoluteMaxValuePrim = music.duration.toDouble()

            Log.d("BottomMusicEditView", music.timestampRange.toString())
            // The thumbs start from the model's timestampRange, not from range, so an earlier trim
            // shows again.
            selectedMinValue = music.timestampRange.first / 1000L
            selectedMaxValue = music.timestampRange.last / 1000L
            setOnRangeSeekBarChangeListener(object : SeekBarView.OnRangeSeekBarChangeListener {
                override fun onRangeSeekBarValuesChanged(
                    bar: SeekBarView,
                    minValue: Long,
                    maxValue: Long,
                    action: Int,
                    isMin: Boolean,
                    pressedThumb: SeekBarView.Thumb?
                ) {
                    hasChanged = true
                    startMs = minValue.toInt()
                    endMs = maxValue.toInt()

                    this@BottomMusicEditView.findViewById<TextView>(ViewIds.tv_duration).let {
                        // Integer division truncates, so values 1500 and 4999 give 3499 / 1000 =
                        // 3.
                        it.text = String.format(
                            resources.getString(R.string.total),
                            Analytics.formatDuration(((endMs - startMs) / 1000).toLong())
                        )
                    }

                }

            })

            setOnThumbTouchListener(object : SeekBarView.OnThumbTouchListener {
                override fun onTouchStatusChanged(event: MotionEvent) {
                    event.let {
                        when (it.action) {
                            MotionEvent.ACTION_UP -> {
                                //播放音频 暂停-> 设置当前位置 -> 开始

                                MusicPlayer.prepareAndPlay(
                                    music.path, onPrepared = {
                                    MusicPlayer.currentPlayer?.pause()
                                    MusicPlayer.currentPlayer?.seekTo(startMs)
                                    MusicPlayer.currentPlayer?.start()
                                })
                            }
                            // Pressing a thumb releases the player so nothing plays during the
                            // drag; ACTION_UP prepares the clip again and seeks to the new startMs
                            // once it is prepared.
                            MotionEvent.ACTION_DOWN -> {
                                MusicPlayer.releaseCurrent()
                            }

                        }
                    }
                }

            })
        }
    }

}
