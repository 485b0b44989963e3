/*
 * Gives the thumbnail list inside the effect container the adapter of the first rv_thumbs view the
 * activity finds, so both lists can show the same thumbnails.
 */
package app.ui.callbacks

import androidx.recyclerview.widget.RecyclerView
import app.res.ViewIds
import com.pellarex.vfx.ui.activity.MainActivity
import com.pellarex.vfx.ui.views.BottomContainerView
import io.reactivex.functions.Action

class ThumbsAdapterAttacher(private val activity: MainActivity) : Action {

    override fun run() {
        val containerView = activity.findViewById<BottomContainerView>(ViewIds.effect_container)
        // If the container or its inner list is missing, nothing is set.
        containerView?.findViewById<RecyclerView>(ViewIds.rv_thumbs)?.apply {
            adapter = activity.findViewById<RecyclerView>(ViewIds.rv_thumbs).adapter
        }
    }
}
