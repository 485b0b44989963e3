/*
 * Receives an index and tells the thumbnail list's adapter that this item changed; nothing happens
 * if the list has no adapter.
 */
package app.ui.callbacks

import androidx.recyclerview.widget.RecyclerView
import app.res.ViewIds
import com.pellarex.vfx.ui.activity.MainActivity
import io.reactivex.functions.Consumer

class ThumbRefreshConsumer(
    private val activity: MainActivity) : Consumer<Int> {

    override fun accept(index: Int) {
        val rv = activity.findViewById<RecyclerView>(ViewIds.rv_thumbs)
        rv.adapter?.notifyItemChanged(index)
    }
}
