/*
 * Shows a bottom panel of five effect tiles and reports which effect the user taps. At
 * construction it pairs each drawable in effectIdArray with the name at the same index in
 * effectNameArray, hands that list to an EffectTileAdapter, and translates the adapter's tapped
 * position into an EffectType passed to onItemClick. The close and confirm buttons both only hide
 * the panel.
 */
package com.pellarex.vfx.ui.views

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageButton
import androidx.recyclerview.widget.RecyclerView
import app.effects.ui.EffectModel
import app.effects.ui.EffectTileAdapter
import app.res.ViewIds
import app.vfx.render.EffectType
import com.pellarex.ultrafx.R

class BottomEffectView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : BottomView(context, attrs, defStyleAttr) {

    /**
     * Uses the same layout as BottomFilterView, so the same close, confirm and list view ids are
     * looked up.
     */
    override fun getLayoutRes(): Int =
        R.layout.view_bottom_filter

    /**
     * Order matters: the index here must match effectNameArray and the position mapping in
     * onEffectClick.
     */
    private val effectIdArray = intArrayOf(
        R.drawable.effect_ghost,
        R.drawable.effect_shake,
        R.drawable.effect_3_mirror,
        R.drawable.effect_4_mirror,
        R.drawable.effect_9_mirror
    )

    /**
     * Read while the view is being constructed; it needs at least as many entries as
     * effectIdArray, because init indexes it by effectIdArray's positions.
     */
    private val effectNameArray = resources.getStringArray(R.array.effects)

    /**
     * Taps do nothing when this is null.
     */
    var onItemClick: ((EffectType) -> Unit)? = null

    init {
        background = resources.getDrawable(R.drawable.shape_canvas_bg, null)

        findViewById<ImageButton>(ViewIds.iv_close).setOnClickListener {
            hide()
        }

        findViewById<ImageButton>(ViewIds.iv_confirm).setOnClickListener {
            hide()
        }

        val effectModels = ArrayList<EffectModel>()
        // Index i ties icon i to name i, giving tile i.
        for (i in effectIdArray.indices) {
            effectModels.add(EffectModel(effectIdArray[i], effectNameArray[i]))
        }

        val adapter = EffectTileAdapter(effectModels)
        // Positions follow the order of effectIdArray
        adapter.onEffectClick = { pos ->
            when (pos) {
                0 -> onItemClick?.invoke(EffectType.GHOST)
                1 -> onItemClick?.invoke(EffectType.SHAKE)
                2 -> onItemClick?.invoke(EffectType.Mirror3)
                3 -> onItemClick?.invoke(EffectType.Mirror4)
                4 -> onItemClick?.invoke(EffectType.Mirror9)
            }
        }
        findViewById<RecyclerView>(ViewIds.rv_filter).adapter = adapter
    }

}
