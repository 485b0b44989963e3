/*
 * Handles preview screen clicks chosen by kind: back, home, saving a copy to DCIM, and play or
 * pause. Play and pause keep the iv_play icon's visibility in step with playWhenReady, which
 * PreviewActivity.onResume reads back.
 */
package com.pellarex.vfx.ui.activity

import android.view.View
import android.widget.ImageView
import app.storage.StoragePaths
import app.core.tracking.TrackerHolder
import app.res.ViewIds
import app.media.Analytics
import app.media.MusicPlayer
import com.blankj.utilcode.util.FileUtils
import com.pellarex.ultrafx.R
import java.io.File

internal class PreviewClickListener(private val kind: Int, private val target: PreviewActivity) : View.OnClickListener {

    override fun onClick(view: View) {
        when (kind) {
            0 -> {
                target.onBackPressed()
            }
            1 -> {
                TrackerHolder.tracker?.track("CompleteBackHome", HashMap())
                // The player is released before HomeActivity starts, and MusicPlayer playback is
                // stopped after it.
                target.player?.release()
                HomeActivity.start(target)
                MusicPlayer.stopAll()
            }
            2 -> {
                TrackerHolder.tracker?.track("DownloadWorks", HashMap())
                var path = ""
                // The destination is the external DCIM folder, which is created if it is absent.
                path += StoragePaths.getExternalFilePath("DCIM/")
                val fileDir = File(path)
                if (!fileDir.exists()) {
                    fileDir.mkdirs()
                }
                // The source's own name is appended, so a source ending in clip.mp4 lands at the
                // DCIM folder plus /clip.mp4; an existing file of that name is replaced because
                // the replace callback returns true.
                path += "/" + File(target.videoPath).name
                // Saved is said only when the copy succeeded.
                if (FileUtils.copy(target.videoPath, path
                ) { srcFile, destFile ->
                    true
                }) Analytics.showToast(target, R.string.save_success)
            }
            3 -> {
                target.findViewById<ImageView>(ViewIds.iv_play).visibility = View.GONE
                // A hidden play icon marks the playing state that onResume relies on.
                target.player?.playWhenReady = true
            }
            4 -> {
                target.findViewById<ImageView>(ViewIds.iv_play).visibility = View.VISIBLE
                target.player?.playWhenReady = false
            }
            else -> throw NullPointerException()
        }
    }
}
