package app.effects.ui

import android.view.View

class FilterClickListener2(
    private val filterAdapter: FilterAdapter2,
    private val position: Int
) : View.OnClickListener {

    override fun onClick(v: View) {
        // Passes both the index and the name from the bound position.
        filterAdapter.onFilterClick?.invoke(position, filterAdapter.filterNames[position])
    }
}
