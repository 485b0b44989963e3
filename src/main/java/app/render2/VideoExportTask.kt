/*
 * Mixes audio into a rendered video and reports the result. If the output file cannot be created,
 * it reports an error and releases the renderer. Otherwise it builds playback segments from the
 * render's source path and duration and mixes audio from sourceFile into outputFile. Any failure
 * in that step falls back to copying sourceFile unchanged and still reports completion.
 */
package app.render2

import android.util.Log
import app.media.Analytics
import app.media.MusicPlayer
import app.media.mixAudioIntoVideo
import app.res.controller.RenderController
import com.blankj.utilcode.util.FileUtils
import com.pellarex.vfx.render.VFXRender
import java.io.File

class VideoExportTask(val render: VFXRender, val outputFile: File, val controller: RenderController, val sourceFile: File) : RenderController.ExportListener {


    override fun exportVideo() {
        render.released = false

        if (!FileUtils.createOrExistsFile(outputFile)) {
            render.frameSubject.onError(Exception(""))
            controller.stickerRenderer?.release()
            return
        }
        try {
            // durationSeconds is converted to microseconds, the unit of the segments' ranges.
            val duration = Analytics.analyze(render.sourcePath).durationSeconds * 1_000_000
            val musicList = MusicPlayer.buildPlaybackSegments(render.sourcePath, duration)
            Log.d("VFXRender", "musicList: $musicList")
            // 将音频混合到视频中
            mixAudioIntoVideo(sourceFile.path, musicList, outputFile.path, 0L)
        }catch (e: Exception) {
            outputFile.delete()
            outputFile.createNewFile()
            FileUtils.copy(sourceFile, outputFile, ReplaceAllListener)
            render.frameSubject.onComplete()
            return
        }
        // The source is deleted only after a successful mix; the fallback path keeps it.
        sourceFile.delete()
        render.frameSubject.onComplete()
    }


    object ReplaceAllListener : FileUtils.OnReplaceListener {
        /**
         * Returning true lets the copy overwrite an existing destination.
         */
        override fun onReplace(srcFile: File, destFile: File): Boolean {
            return true
        }
    }
}
