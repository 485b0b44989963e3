/*
 * Shows a bottom panel where one RecyclerView switches between two lists of music effects read
 * from the app config: featured albums and effect music groups. Both adapters and a single
 * GridLayoutManager are created lazily and then reused. Tapping a tab title sets currentType,
 * restyles both titles, sets the column count and swaps in that tab's adapter. A tap on an item in
 * either list goes to onItemClick. The panel opens on the featured tab.
 */
package com.pellarex.vfx.ui.views

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.effects.ui.FeaturedEffectAdapter
import app.effects.ui.MusicEffectAdapter
import app.res.ViewIds

import com.pellarex.ultrafx.R
import com.pellarex.vfx.common.config.AppConfigManager
import com.pellarex.vfx.common.config.MusicEffect

class BottomMusicCategoryView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : BottomView(context, attrs, defStyleAttr) {

    private val featuredAdapter: FeaturedEffectAdapter by lazy {
        // If the config or its music_config is null, the adapter gets an empty list, so the tab
        // shows nothing instead of failing.
        FeaturedEffectAdapter(AppConfigManager.appConfigBean?.music_config?.featureMusicAlbums ?: ArrayList())
    }

    private val effectsAdapter: MusicEffectAdapter by lazy {
        MusicEffectAdapter(AppConfigManager.appConfigBean?.music_config?.effectMusicGroups ?: ArrayList())
    }

    private val layoutManager: GridLayoutManager by lazy {
        // Both tabs share this one manager, and each tab switch changes its spanCount instead of
        // creating a new one.
        GridLayoutManager(context, 4)
    }

    /**
     * Set by the host. While it is null, taps in either list do nothing.
     */
    var onItemClick: ((MusicEffect) -> Unit)? = null

    /**
     * It has no initializer, so init assigns it before setSelectedTitle first reads it.
     */
    private var currentType: TYPE

    /**
     * Keeps the titles exclusive: only the current tab is selected and drawn black, and the other
     * is white.
     */
    private fun setSelectedTitle() {
        findViewById<TextView>(ViewIds.tv_featured_type).isSelected = currentType == TYPE.FEATURED
        findViewById<TextView>(ViewIds.tv_effects_music_type).isSelected =  currentType == TYPE.EFFECTS

        when(currentType) {
            TYPE.FEATURED -> {
                findViewById<TextView>(ViewIds.tv_featured_type).setTextColor(resources.getColor(R.color.colorBlack))
                findViewById<TextView>(ViewIds.tv_effects_music_type).setTextColor(resources.getColor(R.color.colorWhite))
            }
            TYPE.EFFECTS -> {
                findViewById<TextView>(ViewIds.tv_featured_type).setTextColor(resources.getColor(R.color.colorWhite))
                findViewById<TextView>(ViewIds.tv_effects_music_type).setTextColor(resources.getColor(R.color.colorBlack))
            }
        }
    }

    init {
        currentType = TYPE.FEATURED
        setSelectedTitle()

        findViewById<ImageView>(ViewIds.iv_hide).setOnClickListener {
            hide()
        }

        findViewById<TextView>(ViewIds.tv_featured_type).setOnClickListener {
            currentType = TYPE.FEATURED
            setSelectedTitle()
            // The featured tab uses 4 columns, and the effects tab below uses 3.
            layoutManager.spanCount = 4
            findViewById<RecyclerView>(ViewIds.rv_music).layoutManager = layoutManager
            findViewById<RecyclerView>(ViewIds.rv_music).adapter = featuredAdapter
            findViewById<RecyclerView>(ViewIds.rv_music).invalidate()
        }

        findViewById<TextView>(ViewIds.tv_effects_music_type).setOnClickListener {
            currentType = TYPE.EFFECTS
            setSelectedTitle()
            layoutManager.spanCount = 3
            findViewById<RecyclerView>(ViewIds.rv_music).layoutManager = layoutManager
            findViewById<RecyclerView>(ViewIds.rv_music).adapter = effectsAdapter
            findViewById<RecyclerView>(ViewIds.rv_music).invalidate()
        }

        // onItemClick is read at tap time, so the host may set it after construction.
        featuredAdapter.onEffectSelected = {
            onItemClick?.invoke(it)
        }

        effectsAdapter.onEffectSelected = {
            onItemClick?.invoke(it)
        }

        // The starting state matches currentType FEATURED: the featured adapter with 4 columns.
        findViewById<RecyclerView>(ViewIds.rv_music).layoutManager = layoutManager
        findViewById<RecyclerView>(ViewIds.rv_music).adapter = featuredAdapter
    }

    override fun getLayoutRes(): Int {
        return R.layout.view_music_category
    }

    enum class TYPE {
        FEATURED, EFFECTS
    }
}
