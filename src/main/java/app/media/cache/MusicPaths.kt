/*
 * Maps music tracks to .m4a files in one external folder and checks whether a track's file exists.
 */
package app.media.cache

import com.blankj.utilcode.util.FileUtils
import com.pellarex.vfx.common.config.Music

import app.storage.StoragePaths

object MusicPaths {

    val musicDir = StoragePaths.getExternalFilePath("music_dir")

    //当前正在下载的音乐
    val activeMusic = HashSet<String>()

    /**
     * A null name is interpolated as text, giving musicDir/null.m4a.
     */
    fun getPath(name: String?): String {
        return "$musicDir/$name.m4a"
    }

    fun getPath(music: Music): String {
        return getPath(music.name)
    }

    fun isDownloaded(music: Music): Boolean {
        return FileUtils.isFileExists(getPath(music.name))
    }


}
