/*
 * Handles a failed effect download for one row whose tag still names the effect. It restores the
 * badge, hides the ring, drops the name from EffectPaths.activeEffects so later binds stop showing
 * progress, and shows a short download-failed toast. When the row now shows another effect,
 * nothing is done.
 */
package app.effects.ui

import android.view.View
import android.widget.ImageView
import android.widget.Toast
import app.media.cache.EffectPaths
import app.res.ViewIds
import com.pellarex.ultrafx.R
import com.pellarex.vfx.models.VideoEffect
import com.pellarex.vfx.ui.views.ChrysanthemumLoadingView
import io.reactivex.functions.Consumer

class EffectDownloadErrorConsumer(
    private val view: View,
    holder: EffectAdapter.EffectViewHolder,
    private val effect: VideoEffect
) : Consumer<Throwable> {

    override fun accept(error: Throwable) {
        if (view.tag == effect.effectName) {
            view.findViewById<ImageView>(ViewIds.iv_download).visibility = View.VISIBLE
            view.findViewById<ChrysanthemumLoadingView>(ViewIds.progress_view).visibility = View.GONE
            EffectPaths.activeEffects.remove(effect.effectName)
            Toast.makeText(
                view.context,
                view.resources.getString(R.string.download_failed),
                Toast.LENGTH_SHORT
            ).show()
        }
    }
}
