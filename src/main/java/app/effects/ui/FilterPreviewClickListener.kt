/*
 * Reports a tap with the row's bind-time position and the filter name at that position.
 */
package app.effects.ui

import android.view.View

class FilterPreviewClickListener(
    private val filterAdapter: FilterPreviewAdapter,
    private val position: Int
) : View.OnClickListener {

    override fun onClick(v: View) {
        filterAdapter.onFilterClick?.invoke(position, filterAdapter.filterNames[position])
    }
}
