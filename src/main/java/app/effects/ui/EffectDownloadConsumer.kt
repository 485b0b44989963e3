/*
 * Handles a finished effect download for one row. If the row still carries this effect's tag, it
 * shows the badge. It then hides the badge and fires onEffectClick as if the user had tapped, but
 * only when the file now exists and the effect isn't locked. The progress ring is hidden either
 * way.
 */
package app.effects.ui

import android.view.View
import android.widget.ImageView
import app.res.ViewIds
import com.pellarex.vfx.models.VideoEffect
import com.pellarex.vfx.ui.views.ChrysanthemumLoadingView
import io.reactivex.functions.Consumer

class EffectDownloadConsumer(
    private val view: View, private val holder: EffectAdapter.EffectViewHolder,
    private val effect: VideoEffect
) : Consumer<String> {

    override fun accept(result: String) {
        if (view.tag == effect.effectName) {
            view.findViewById<ImageView>(ViewIds.iv_download).visibility = View.VISIBLE
            if (holder.effectAdapter.isDownloaded(effect) && !holder.effectAdapter.isLocked(effect)) {
                view.findViewById<ImageView>(ViewIds.iv_download).visibility = View.GONE
                holder.effectAdapter.onEffectClick?.invoke(effect)
            }
            view.findViewById<ChrysanthemumLoadingView>(ViewIds.progress_view).visibility = View.GONE
        }
    }
}
