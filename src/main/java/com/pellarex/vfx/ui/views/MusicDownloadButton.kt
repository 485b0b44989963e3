/*
 * Shows one of three states for a bound music track: a download icon, a loading spinner or a "use"
 * button. bindMusic picks USE or DOWNLOAD from whether the file is already on disk. Tapping the
 * icon in DOWNLOAD starts a download and switches to DOWNLOADING, and the result then moves the
 * view to USE or back to DOWNLOAD and fires the matching callback. MusicPaths.activeMusic is a
 * shared set of names being downloaded, so two views never start the same track twice.
 * showCurrentStatus is called after every status change to apply it to the children.
 */
package com.pellarex.vfx.ui.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import app.res.ViewIds
import app.media.cache.DownloadManager
import app.media.cache.MusicPaths
import com.google.android.material.button.MaterialButton
import com.pellarex.ultrafx.R
import com.pellarex.vfx.common.config.Music
import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File

class MusicDownloadButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
    ConstraintLayout(context, attrs, defStyle) {
    /**
     * Each value maps to exactly one visible child in showCurrentStatus.
     */
    enum class Status {
        USE,
        DOWNLOADING,
        DOWNLOAD
    }

    private var currentMusic: Music? = null
    var onDownloadFailed: (() -> Unit)? = null
    var onDownloadSuccess: (() -> Unit)? = null
    var onClickUse: (() -> Unit)? = null

    /**
     * Stays DOWNLOAD until bindMusic decides from the disk state.
     */
    private var currentStatus = Status.DOWNLOAD

    init {
        inflate(context, R.layout.view_music_download_button, this)
        showCurrentStatus()
        findViewById<ImageView>(ViewIds.iv_download).setOnClickListener {
            // Only the DOWNLOAD state starts a download; in any other state a tap just refreshes
            // the views.
            if (currentStatus == Status.DOWNLOAD) {
                // 发起下载
                downloadMusic()
                currentStatus = Status.DOWNLOADING
            }
            showCurrentStatus()
        }
        findViewById<MaterialButton>(ViewIds.btn_use).setOnClickListener {
            onClickUse?.invoke()
        }
    }

    /**
     * Does nothing until bindMusic has set a music.
     */
    private fun downloadMusic() {
        val music = currentMusic ?: return


        // If the name is already in flight, this stream completes at once with no item, so neither
        // subscribe lambda runs and only doFinally refreshes the views.
        val usingMusicSingle = if (MusicPaths.activeMusic.contains(music.name)) {
            Completable.complete().toObservable<String>()
        } else {

            // The name is added before the download starts and removed in doFinally after success,
            // error or dispose, so the set holds only in-flight downloads.
            MusicPaths.activeMusic.add(music.name)

            val path = MusicPaths.getPath(music.name)
            val file = File(path)

            // The download runs on the io scheduler, and results come back on the main thread,
            // where the view and callbacks are touched.
            DownloadManager
                .download(music.downloadUrl, file)
                .doFinally { MusicPaths.activeMusic.remove(music.name) }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
        }

        // A view rebound to another music meanwhile keeps that music's status.
        usingMusicSingle
            .doFinally {
                // Runs after either outcome so the new status reaches the children.
                showCurrentStatus()
            }
            .subscribe({
                if (currentMusic != music) return@subscribe
                currentStatus = Status.USE
                onDownloadSuccess?.invoke()
            }, {
                if (currentMusic != music) return@subscribe
                currentStatus = Status.DOWNLOAD
                onDownloadFailed?.invoke()
            })
    }


    private fun showCurrentStatus() {
        findViewById<ImageView>(ViewIds.iv_download).visibility =
            if (currentStatus == Status.DOWNLOAD) View.VISIBLE else View.GONE
        findViewById<ChrysanthemumLoadingView>(ViewIds.loading_view).visibility =
            if (currentStatus == Status.DOWNLOADING) View.VISIBLE else View.GONE

        findViewById<MaterialButton>(ViewIds.btn_use).visibility =
            if (currentStatus == Status.USE) View.VISIBLE else View.GONE
    }


    /**
     * Resets the status from the disk state, so a reused view drops any DOWNLOADING status; the
     * old download's lambdas then see a different currentMusic and leave this view alone.
     */
    fun bindMusic(music: Music) {
        this.currentMusic = music
        currentStatus =
            if (MusicPaths.isDownloaded(music))
                Status.USE
            else
                Status.DOWNLOAD
        showCurrentStatus()
    }
}
