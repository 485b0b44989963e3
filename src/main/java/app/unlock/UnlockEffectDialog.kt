/*
 * Offers to unlock an effect either by watching a rewarded ad or through the VIP screen, over a
 * looping preview video from a raw resource. The ad button hands an UnlockAdListener bound to this
 * dialog to the ad manager and dismisses at once. The listener later reads effect and
 * unlockCallback, so callers set both before the ad ends. The player is built in onCreateDialog,
 * paused and resumed with the fragment, and released on dismiss.
 */
package app.unlock

import ads.video.VideoAdManager
import android.annotation.SuppressLint
import android.app.Dialog
import android.content.DialogInterface
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import app.res.ViewIds
import androidx.appcompat.app.AlertDialog
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.upstream.DataSpec
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.RawResourceDataSource
import com.pellarex.ultrafx.R
import com.pellarex.vfx.models.VideoEffect
import com.pellarex.vfx.ui.activity.GetVipActivity

class UnlockEffectDialog() : DialogFragment() {
    private var player: SimpleExoPlayer? = null
    /**
     * Read by UnlockAdListener on reward; its effectName picks what gets unlocked, and a null
     * effect passes null to unlockEffect.
     */
    var effect: VideoEffect? = null
    /**
     * Invoked by the listener only when a rewarded ad closes.
     */
    var unlockCallback: (() -> Unit)? = null

    @SuppressLint("MissingInflatedId")
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        var builder: AlertDialog.Builder = AlertDialog.Builder(requireContext())

        var view: View =
            View.inflate(requireContext(), R.layout.dialog_unlock_effect, null)
        view.findViewById<Button>(ViewIds.btn_ad_free).setOnClickListener {
            VideoAdManager.startShow(2, UnlockAdListener(this), "")
            dismiss()
        }

        view.findViewById<TextView>(ViewIds.tv_unlock_all).setOnClickListener {
            GetVipActivity.start(requireContext(), "unlockEffectByAd")
        }
        view.findViewById<ImageButton>(ViewIds.ib_close).setOnClickListener {
            dismiss()
        }
        player = SimpleExoPlayer.Builder(requireContext()).build()
        val playerView = view.findViewById<PlayerView>(ViewIds.dialog_effect_player_view)
        playerView.player = player
        // Loops the preview and starts playback as soon as it is prepared.
        player?.repeatMode = Player.REPEAT_MODE_ALL
        player?.playWhenReady = true

        val rawResourceDataSource = RawResourceDataSource(requireContext())
        // The raw source is opened only to obtain its rawresource URI. It is closed after the
        // media source is built, and the player reads the resource again through the default
        // factory.
        rawResourceDataSource.open(DataSpec(Uri.parse("rawresource:///${R.raw.vip_video}")))

        val dataSourceFactory = DefaultDataSourceFactory(
            requireContext(),
            Util.getUserAgent(requireContext(), "ExoTest")
        )

        // Create a media source
        val videoSource = ProgressiveMediaSource.Factory(dataSourceFactory)
            .createMediaSource(rawResourceDataSource.uri!!)
        rawResourceDataSource.close()

        // Set the media source to the player
        player?.prepare(videoSource)

        builder.setView(view)
        // Cancelable so back press closes the dialog; a cancel also ends in onDismiss, which
        // releases the player.
        builder.setCancelable(true)

        val dialog: AlertDialog = builder.create()
        // Set the window background to transparent
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        return dialog
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Runs for the close button, the ad button and back press alike.
        player?.release()
    }

    override fun onPause() {
        super.onPause()
        // Pauses while the fragment is not in the foreground; onResume restarts playback.
        player?.playWhenReady = false
    }

    override fun onResume() {
        super.onResume()
        player?.playWhenReady = true
    }

    override fun onStop() {
        super.onStop()
    }
}
