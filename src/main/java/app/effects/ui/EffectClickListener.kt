package app.effects.ui

import android.view.View
import android.widget.ImageView
import androidx.fragment.app.FragmentActivity
import app.media.cache.DownloadManager
import app.media.cache.EffectDecryptor
import app.media.cache.EffectPaths
import app.media.cache.FileDeleter
import app.res.ViewIds
import app.unlock.UnlockEffectDialog
import com.pellarex.vfx.models.VideoEffect
import com.pellarex.vfx.ui.views.ChrysanthemumLoadingView
import io.reactivex.android.schedulers.AndroidSchedulers
import java.io.File

/**
 * A locked effect opens the unlock dialog; a downloaded one is chosen; otherwise its package is
 * downloaded, decrypted and unpacked into the effect folder, and then chosen
 * (EffectDownloadConsumer).
 */
class EffectClickListener(
    private val view: View,
    private val holder: EffectAdapter.EffectViewHolder,
    private val effect: VideoEffect
) : View.OnClickListener {

    override fun onClick(v: View) {
        val adapter = holder.effectAdapter
        if (adapter.isLocked(effect)) {
            val dialog = UnlockEffectDialog()
            dialog.effect = effect
            // Once unlocked, the list is bound again so the lock mark gives way to the download one.
            dialog.unlockCallback = { adapter.notifyDataSetChanged() }
            // Throws ClassCastException unless the view sits in a FragmentActivity.
            dialog.show((view.context as FragmentActivity).supportFragmentManager, "unlock_effect")
            return
        }
        if (adapter.isDownloaded(effect)) {
            adapter.onEffectClick?.invoke(effect)
            return
        }
        // A download of this effect is already running.
        if (!EffectPaths.activeEffects.add(effect.effectName)) return

        // The download mark gives way to the spinner while the package is fetched.
        view.findViewById<ImageView>(ViewIds.iv_download).visibility = View.GONE
        view.findViewById<ChrysanthemumLoadingView>(ViewIds.progress_view).visibility = View.VISIBLE

        // The package lands in the effect's own folder, where EffectDecryptor expects its temp zip.
        val encryptedZip = File("${EffectPaths.effectDir}/${effect.effectName}/${effect.effectName}.zip")
        // Decryption runs in map, before observeOn, so it stays off the main thread.
        DownloadManager.download(effect.effectUrl, encryptedZip)
            .map(EffectDecryptor(encryptedZip, effect))
            .doOnError(FileDeleter(encryptedZip))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                EffectDownloadConsumer(view, holder, effect),
                EffectDownloadErrorConsumer(view, holder, effect)
            )
    }
}
