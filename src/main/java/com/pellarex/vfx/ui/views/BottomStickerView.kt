/*
 * A bottom panel that shows effect pages in a ViewPager tied to a TabLayout, above a scrollable
 * thumbnail strip. setEffectList builds an EffectPagerAdapter from the category map and forwards
 * each selected effect to the given callback. updateStatus asks the current adapter to refresh.
 * scrollToPosition maps a playback position onto the strip using duration, which must be set
 * before it is called.
 */
package com.pellarex.vfx.ui.views

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewpager.widget.ViewPager
import app.effects.ui.EffectPagerAdapter
import com.blankj.utilcode.util.ScreenUtils
import com.google.android.material.tabs.TabLayout
import com.pellarex.ultrafx.R
import com.pellarex.vfx.models.VideoEffect

class BottomStickerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : BottomView(context, attrs, defStyleAttr) {

    init {
        // Padding of half the screen width on each side lets the strip's start and end scroll to
        // the middle of the screen.
        findViewById<ConstraintLayout>(R.id.cl_container).setPadding(
                ScreenUtils.getScreenWidth() / 2, 0, ScreenUtils.getScreenWidth() / 2, 0
        )
        // Unlike the music panel, this panel runs the callback before hide().
        findViewById<ImageView>(R.id.iv_action).setOnClickListener {
            onClickHide?.invoke()
            hide()
        }

        // This first link happens before any adapter exists. setEffectList links them again so the
        // tabs are rebuilt from the new adapter's pages.
        findViewById<TabLayout>(R.id.effect_tab).setupWithViewPager(findViewById<ViewPager>(R.id.vp_effect))
    }

    var onClickHide: (() -> Unit)? = null

    /**
     * This value is only used as the denominator in scrollToPosition.
     */
    var duration = 0

    fun scrollToPosition(position: Int) {
        val allThumbWidth = findViewById<FXHorizontalScrollView>(R.id.nsv_thumbs_container).getChildAt(0).width
        val scrollOffset = allThumbWidth - findViewById<FXHorizontalScrollView>(R.id.nsv_thumbs_container).width
        val xOffset = (position * 1f / duration * scrollOffset).toInt()
        findViewById<FXHorizontalScrollView>(R.id.nsv_thumbs_container).scrollTo(xOffset, 0)
    }

    /**
     * Each call replaces the pager's adapter. If clickEffect is null, selections are ignored.
     */
    fun setEffectList(effects: HashMap<String, ArrayList<VideoEffect>>, clickEffect: ((VideoEffect) -> Unit)? = null) {
        val effectPagerAdapter = EffectPagerAdapter(effects)
        effectPagerAdapter.onEffectSelected = {
            clickEffect?.invoke(it)
        }
        findViewById<ViewPager>(R.id.vp_effect).adapter = effectPagerAdapter
        findViewById<TabLayout>(R.id.effect_tab).setupWithViewPager(findViewById<ViewPager>(R.id.vp_effect))
    }

    /**
     * If no adapter has been set yet, this does nothing.
     */
    fun updateStatus() {
        findViewById<ViewPager>(R.id.vp_effect).adapter?.notifyDataSetChanged()
    }

    override fun getLayoutRes(): Int =
        R.layout.view_bottom_sticker
}
