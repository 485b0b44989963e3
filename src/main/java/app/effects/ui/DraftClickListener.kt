package app.effects.ui

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.pellarex.vfx.models.DraftModel

/**
 * A tap on a draft item opens that draft through the adapter's onItemClick.
 */
class DraftClickListener(
    private val view: View,
    private val holder: RecyclerView.ViewHolder,
    private val draft: DraftModel
) : View.OnClickListener {

    /**
     * The adapter is found through the view's parent, so a view detached from its list does
     * nothing.
     */
    override fun onClick(v: View?) {
        ((view.parent as? RecyclerView)?.adapter as? DraftListAdapter)?.onItemClick?.invoke(draft)
    }
}
