package app.unlock

import ads.video.VideoAdManager
import android.annotation.SuppressLint
import android.app.Dialog
import android.content.DialogInterface
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import app.res.ViewIds
import c.g.b.c.d1.s
import c.g.b.c.h1.i_2
import c.g.b.c.h1.m_2
import c.g.b.c.i1.y
import c.g.b.c.z
import com.facebook.internal.f0.d
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.RawResourceDataSource
import com.pellarex.ultrafx.R
import com.pellarex.vfx.models.VideoEffect
import com.pellarex.vfx.ui.activity.GetVipActivity
import h.b.k.h_2

/**
 * Shows an effect preview video with options to unlock it by rewarded ad or by subscribing.
 */
class UnlockEffectDialog() : DialogFragment() {
    private var player: z? = null
    var effect: VideoEffect? = null
    var unlockCallback: (() -> Unit)? = null

    @SuppressLint("MissingInflatedId")
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        var builder: h_2.a = h_2.a(requireContext())

        var view: View =
            View.inflate(requireContext(), R.layout.dialog_unlock_effect, null as? ViewGroup)
        view.findViewById<Button>(ViewIds.btn_ad_free).setOnClickListener {
            // The listener keeps this dialog, so effect and unlockCallback must be set before the
            // ad reports a reward.
            VideoAdManager.startShow(2, UnlockAdListener(this), "")
            // The dialog is dismissed as the ad starts, so the ad callbacks run after onDismiss
            // has released the player.
            dismiss()
        }

        view.findViewById<TextView>(ViewIds.tv_unlock_all).setOnClickListener {
            GetVipActivity.start(requireContext(), "unlockEffectByAd")
        }
        view.findViewById<ImageButton>(ViewIds.ib_close).setOnClickListener {
            dismiss()
        }
        // A new player is built on every dialog creation and released in onDismiss.
        player = d.e(requireContext())
        val playerView = view.findViewById<PlayerView>(ViewIds.dialog_effect_player_view)
        playerView.player = player
        player?.a(2)
        player?.b(true)

        val rawResourceDataSource = RawResourceDataSource(requireContext())
        // The raw data source is opened only to obtain the resolved URI that the media source
        // below reads.
        rawResourceDataSource.a(i_2(Uri.parse("rawresource:///2131689472"), 0))

        val dataSourceFactory: m_2 = m_2(
            requireContext(),
            y.a(requireContext(), "ExoTest")
        )

        // Create a media source
        val videoSource = s.a(dataSourceFactory)
            .a(rawResourceDataSource.f)

        // Set the media source to the player
        player?.a(videoSource)

        val playerView1 = builder.a
        playerView1.t = view
        playerView1.s = 0
        playerView1.u = false
        playerView1.m = true

        // The builder fields above must be set before this call, since the dialog is built from
        // them.
        val dialog: h_2 = builder.a()
        // Set the window background to transparent
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        return dialog
    }

    /**
     * Releases the player with the dialog; player stays non-null, so later calls reach a released
     * instance.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        player?.release()
    }

    /**
     * Playback pauses with the fragment and resumes in onResume.
     */
    override fun onPause() {
        super.onPause()
        player?.b(false)
    }

    override fun onResume() {
        super.onResume()
        player?.b(true)
    }

    override fun onStop() {
        super.onStop()
    }
}
