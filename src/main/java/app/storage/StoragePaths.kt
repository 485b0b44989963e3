/*
 * Builds file paths by joining a name onto the cache, files or external cache directory of
 * SdkConfig.appContext, or onto the external storage root. It also checks whether a path is a
 * readable regular file and prepares the video folder.
 */
package app.storage

import app.core.SdkConfig
import java.io.File
import android.os.Environment

object StoragePaths {
    
    // Простое хранилище путей
    @JvmField
    val externalStoragePath: String = Environment.getExternalStorageDirectory().path
    
    @JvmStatic
    fun getExternalCachePath(fileName: String): String {
        val appContext = SdkConfig.appContext
        return appContext?.externalCacheDir.toString() + "/" + fileName
    }
    
    @JvmStatic
    fun getExternalFilePath(fileName: String): String {
        // For example, "a.mp4" gives externalStoragePath + "/a.mp4".
        return externalStoragePath + "/" + fileName
    }
    
    @JvmStatic
    fun getCachePath(fileName: String): String {
        val appContext = SdkConfig.appContext
        return appContext?.cacheDir.toString() + "/" + fileName
    }
    
    @JvmStatic
    fun getFilesPath(fileName: String): String {
        val appContext = SdkConfig.appContext
        return appContext?.filesDir.toString() + "/" + fileName
    }
    
    @JvmStatic
    fun isReadableFile(path: String?): Boolean {
        if (path == null) {
            return false
        }
        val file = File(path)
        // Returns false for missing, unreadable or directory paths.
        return file.exists() && file.canRead() && !file.isDirectory()
    }
    
    @JvmStatic
    fun getVideoDirectory(): String {
        // Creates the folder under external storage if it is absent, and returns the path with its
        // trailing slash.
        val videoDir = getExternalFilePath("UltraFX/MyVideos/")
        val dir = File(videoDir)
        if (!dir.exists()) {
            dir.mkdirs()
        }
        return videoDir
    }
}
