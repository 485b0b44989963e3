/*
 * Shows a bottom panel with the music tracks of one MusicEffect. setMusicEffect sets the title and
 * binds a new MusicAdapter, so the list is empty until it is called. Picking a track passes it to
 * onClickUse, stops playback through MusicPlayer and closes the panel.
 */
package com.pellarex.vfx.ui.views

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import app.effects.ui.MusicAdapter
import app.res.ViewIds
import app.media.MusicPlayer

import com.pellarex.ultrafx.R
import com.pellarex.vfx.common.config.Music
import com.pellarex.vfx.common.config.MusicEffect

class BottomMusicDetailView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : BottomView(context, attrs, defStyleAttr) {

    /**
     * Null until the first setMusicEffect call, and replaced on each later call.
     */
    private var adapter: MusicAdapter? = null

    var onClickUse: ((Music) -> Unit)? = null

    init {
        findViewById<ImageView>(ViewIds.iv_hide).setOnClickListener {
            // Closing the list also stops a preview that is still playing.
            MusicPlayer.releaseCurrent()
            hide()
        }
    }

    fun setMusicEffect(musicEffect: MusicEffect) {
        findViewById<TextView>(ViewIds.tv_title).text = musicEffect.name
        adapter = MusicAdapter(musicEffect.musicList)

        // The host gets the chosen track first. Only then is playback released and the panel
        // hidden.
        adapter?.onMusicSelected = {
            onClickUse?.invoke(it)
            MusicPlayer.releaseCurrent()
            hide()
        }

        findViewById<RecyclerView>(ViewIds.rv_music).adapter = adapter
    }

    override fun getLayoutRes(): Int {
        return R.layout.view_music_detail_view
    }
}
