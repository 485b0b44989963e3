package app.effects.ui

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton
import app.res.ViewIds

/**
 * Deletes the holder's draft: reports it to onDeleteClick, drops it from the list and hides the
 * delete button.
 */
class DraftDeleteClickListener(
    private val view: View,
    private val draftAdapter: DraftListAdapter, private val holder: RecyclerView.ViewHolder
) : View.OnClickListener {

    override fun onClick(v: View?) {
        // The holder's position now, which earlier removals above it have shifted; none once its
        // own item is gone.
        val position = holder.adapterPosition
        if (position == RecyclerView.NO_POSITION) return
        // The callback gets the item before it is removed from the list.
        draftAdapter.onDeleteClick?.invoke(draftAdapter.list[position])
        // 移除草稿条目显示
        draftAdapter.notifyItemRangeRemoved(position, 1)
        draftAdapter.list.removeAt(position)
        // The button is hidden again because the recycled view may next show another draft.
        view.findViewById<MaterialButton>(ViewIds.btn_delete).visibility = View.GONE
    }
}
