/*
 * Builds the album list from the .mp4 files in the video directory. It reads each file's duration
 * and size, and drops unusable entries. The rest are sorted newest first. The scan runs on the IO
 * scheduler and the result arrives on the main thread.
 */
package com.pellarex.vfx.models

import app.storage.StoragePaths
import app.media.Analytics
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File

object AlbumRepository {


    //获取全部专辑
    fun getAllAlbum(): Single<ArrayList<AlbumBean>> {
        val path = StoragePaths.getVideoDirectory()
        return Single.create<ArrayList<AlbumBean>> {

            // File.list returns null when the path is not a readable directory; albums is then
            // null and an empty list is emitted.
            val list = File(path).list { _, name -> name.endsWith(".mp4") }

            val albums = list?.map {
                AlbumBean().let { _ ->
                    val videoPath = path + it
                    val videoInfo = Analytics.getVideoInfo(videoPath)
                    AlbumBean(
                        videoPath,
                        videoInfo.duration.toLong(),
                        videoInfo.size.width * 1f / videoInfo.size.height
                    )
                }
            }?.filter { it.videoPath.isNotEmpty() }
                ?.filter { !it.videoPath.contains("record.mp4", true) }
                ?.filter { it.duration > 0 }

            val result = ArrayList<AlbumBean>()

            if (albums != null) {
                //最近修改的排在前面
                result.addAll(albums.sortedBy { -File(it.videoPath).lastModified() })
            }

            it.onSuccess(result)
        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }
}
