/*
 * Handles a rewarded ad started from the unlock dialog: the reward unlocks the dialog's effect,
 * and only a close after a reward runs the unlock callback and shows a success toast.
 */
package app.unlock

import ads.video.VideoAdListener
import android.widget.Toast
import com.pellarex.ultrafx.R
import com.pellarex.vfx.models.VideoEffect

class UnlockAdListener(private val dialog: UnlockEffectDialog) : VideoAdListener {

    private var rewarded: Boolean = false;

    override fun onAdStarted(key: String) {
        // Each ad that starts clears the reward flag, so an earlier reward cannot trigger the
        // callback.
        rewarded = false
    }

    override fun onReward(key: String) {
        VideoEffect.unlockEffect(dialog.effect?.effectName)
        rewarded = true
    }

    override fun onShowFailed() {
    }

    override fun onAdClosed(key: String) {
        if (rewarded) {
            dialog.unlockCallback?.invoke()
            try{
                // The dialog dismisses itself right after starting the ad, so requireContext can
                // throw; the catch keeps that from undoing the unlock already applied.
                Toast.makeText(dialog.requireContext(), R.string.unlock_successful,Toast.LENGTH_SHORT).show()
            }catch (e: Exception) {

            }
        }
    }
}
