/*
 * Plays a finished video in a looping ExoPlayer that starts as soon as it is prepared. The path
 * arrives as the video_path extra set by start, and the preview frame takes the video's aspect
 * ratio. PreviewClickListener handles the toolbar by kind and shares the player and videoPath with
 * this activity. The iv_play icon's visibility serves as the paused flag: onResume restarts
 * playback only while the icon is hidden, and onPause stops it.
 */
package com.pellarex.vfx.ui.activity

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import app.core.tracking.TrackerHolder
import app.res.ViewIds
import app.ui.callbacks.RateDialogActivity
import app.media.Analytics
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.google.android.exoplayer2.ui.PlayerView
import com.pellarex.ultrafx.R

class PreviewActivity : RateDialogActivity() {

    /**
     * Empty until initListeners reads the extra; the download action copies the file at this path.
     */
    var videoPath = ""
    var player: SimpleExoPlayer? = null

    override fun getLayoutResId(): Int {
        return R.layout.activity_preview
    }

    override fun initViews() {
        findViewById<ImageView>(ViewIds.iv_back).setOnClickListener(PreviewClickListener(0, this))
        findViewById<ImageView>(ViewIds.iv_right).setOnClickListener(PreviewClickListener(1, this))
        findViewById<Button>(ViewIds.btn_download).setOnClickListener(PreviewClickListener(2, this))
        findViewById<ImageView>(ViewIds.iv_play).setOnClickListener(PreviewClickListener(3, this))
        findViewById<AspectRatioFrameLayout>(ViewIds.afl_preview).setOnClickListener(PreviewClickListener(4, this))
    }

    override fun initListeners() {
        // A missing extra falls back to an empty string before the check.
        videoPath = intent.getStringExtra("video_path") ?: ""
        checkVideoFileOrExit(videoPath)

        // Set aspect ratio
        val size = Analytics.getVideoSize(videoPath)
        // Width over height as a float, for example 1080x1920 gives 0.5625; a zero height would
        // give infinity or NaN.
        findViewById<AspectRatioFrameLayout>(ViewIds.afl_preview).setAspectRatio(size.width / size.height.toFloat())

        player = SimpleExoPlayer.Builder(this).build()
        // REPEAT_MODE_ONE loops the single video without end.
        player!!.repeatMode = Player.REPEAT_MODE_ONE
        player?.playWhenReady = true

        // Produces DataSource instances through which media data is loaded.
        val dataSourceFactory = DefaultDataSourceFactory(
                this, Util.getUserAgent(this, getString(R.string.app_name))
        )
        // This is the MediaSource representing the media to be played.
        val videoSource = ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse(videoPath))
        // Prepare the player with the source.
        player?.prepare(videoSource)
        // Add a listener to receive events from the player
        player?.addListener(PlayerEventListener())

        val playerView = findViewById<PlayerView>(ViewIds.player_view)
        playerView.setPlayer(player)
        // The rate prompt is tagged rate_us_from_save_effect.
        showRateDialog("rate_us_from_save_effect")

        findViewById<TextView>(ViewIds.tv_title).text = getString(R.string.preview)
        findViewById<ImageView>(ViewIds.iv_right).setImageResource(R.drawable.ic_home)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // The player is released after super.onBackPressed, and finish is also called explicitly.
        player?.release()
        TrackerHolder.tracker?.track("CompleteBackEdit", HashMap())
        finish()
    }

    override fun onPause() {
        super.onPause()
        player?.playWhenReady = false
    }

    override fun onResume() {
        super.onResume()
        // Playback resumes only if the play icon is hidden, meaning the user did not pause by
        // tapping the preview.
        player?.playWhenReady = !(findViewById<ImageView>(ViewIds.iv_play).visibility == View.VISIBLE)
    }

    companion object {

        /**
         * The launch entry point; the video_path extra is the only input initListeners reads.
         */
        fun start(context: Context, videoPath: String) {
            val intent = Intent(context, PreviewActivity::class.java)
            intent.putExtra("video_path", videoPath)
            context.startActivity(intent)
        }
    }

}
