/*
 * Loads the device's videos through AlbumRepository and keeps the subscription so it can be
 * disposed when the activity is destroyed. Each list the repository emits goes to
 * VideoListListener, which builds a new adapter and attaches it to the rv_videos list. Coming back
 * to the screen may show the rate dialog.
 */
package com.pellarex.vfx.ui.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.recyclerview.widget.RecyclerView
import app.effects.ui.LocalVideoAdapter
import app.res.ViewIds
import app.ui.callbacks.RateDialogActivity
import app.ui.callbacks.VideoClickHandler
import com.pellarex.ultrafx.R
import com.pellarex.vfx.models.AlbumBean
import com.pellarex.vfx.models.AlbumRepository
import com.pellarex.vfx.models.LocalVideoModel
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

/**
 * Lists the videos on the device, newest first; a tap opens the trim screen on one.
 */
class ChooseVideoActivity : RateDialogActivity() {

    /**
     * Null until initListeners subscribes, which is why onDestroy disposes it with a safe call.
     */
    var videosDisposable: Disposable? = null

    override fun getLayoutResId() = R.layout.activity_choose_video

    override fun initListeners() {
        // The listener holds the activity, so this subscription must be disposed in onDestroy.
        videosDisposable = AlbumRepository.getAllAlbum().subscribe(VideoListListener(this))
    }

    override fun initViews() {
    }

    /** Coming back from trimming or editing may ask for a rating. */
    override fun onRestart() {
        super.onRestart()
        showRateDialog("rate_us_from_choose_video")
    }

    override fun onDestroy() {
        super.onDestroy()
        videosDisposable?.dispose()
    }

    /** Shows the loaded videos. */
    class VideoListListener(val activity: Activity) : Consumer<ArrayList<AlbumBean>> {
        override fun accept(albums: ArrayList<AlbumBean>) {
            // Keeps each album's path and duration in the order the repository emitted them.
            val adapter = LocalVideoAdapter(albums.map { LocalVideoModel(it.videoPath, it.duration) })
            adapter.onVideoSelected = VideoClickHandler(this)
            // Every emitted list replaces the whole adapter rather than updating the current one.
            activity.findViewById<RecyclerView>(ViewIds.rv_videos).adapter = adapter
        }
    }

    companion object {
        fun start(ctx: Context) {
            // Starts with no extras.
            ctx.startActivity(Intent(ctx, ChooseVideoActivity::class.java))
        }
    }
}
