/*
 * Shows filter previews drawn from one bitmap and lets the user try a filter and then keep or
 * revert it. Tapping a preview applies it at once through onItemClick and stores its position in
 * index. Confirm copies that filter into lastFilter. Close re-sends lastFilter, undoing an
 * unconfirmed preview. setBitmap must be called before any preview appears.
 */
package com.pellarex.vfx.ui.views

import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import android.widget.ImageButton
import androidx.recyclerview.widget.RecyclerView
import app.effects.ui.FilterPreviewAdapter
import app.res.ViewIds
import com.pellarex.ultrafx.R

class BottomFilterView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : BottomView(context, attrs, defStyleAttr) {

    override fun getLayoutRes(): Int =
        R.layout.view_bottom_filter

    /**
     * Position of the last tapped preview; it stays 0 until a tap, so confirming straight away
     * keeps the first filter.
     */
    private var index = 0

    private var lastFilter: String

    /**
     * All branches give the array's names in order.
     */
    private val filterNames = run {
        val array = resources.getStringArray(R.array.lut_list)
        when (array.size) {
            0 -> emptyList()
            1 -> listOf(array[0])
            else -> array.toMutableList()
        }
    }

    var onItemClick: ((String) -> Unit)? = null

    init {
        lastFilter = filterNames[0]
        background = resources.getDrawable(R.drawable.shape_canvas_bg, null)
        // Closing re-applies the last confirmed filter
        findViewById<ImageButton>(ViewIds.iv_close).setOnClickListener {
            // A blank name is not sent back.
            if (lastFilter.isNotBlank()) {
                onItemClick?.invoke(lastFilter)
            }
            hide()
        }
        findViewById<ImageButton>(ViewIds.iv_confirm).setOnClickListener {
            hide()
            // Tap 2, confirm: lastFilter becomes filterNames[2]; tap 4, close: onItemClick
            // receives filterNames[2].
            lastFilter = filterNames[index]
        }
    }

    fun setBitmap(bitmap: Bitmap) {
        // Each call replaces the list's adapter.
        val adapter = FilterPreviewAdapter(filterNames, bitmap)
        adapter.onFilterClick = { pos, filterName ->
            onItemClick?.invoke(filterName)
            index = pos
        }
        findViewById<RecyclerView>(ViewIds.rv_filter).adapter = adapter
    }

}
