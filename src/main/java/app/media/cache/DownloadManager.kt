/*
 * Runs one HTTP download as an Rx chain. download() stores the progress callback in the shared
 * one-slot array and clears the cancel flag. It then builds an Observable in which HttpFetch
 * performs the request and SaveResponse streams the body to the file and emits its canonical path.
 * Those two classes read the shared client, flag and callback slot, so a new download overwrites
 * the previous one's callback and cancel state.
 */
package app.media.cache

import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient

/**
 * Receives the bytes written so far, the body's content length, and true once the stream has
 * ended.
 */
typealias Progress = (current: Long, total: Long, isCompleted: Boolean) -> Unit

object DownloadManager {

    val client: OkHttpClient

    //下载取消标志
    @Volatile
    var cancelled = false

    //进度回调
    val progressCallbacks = arrayOfNulls<Progress>(1)

    init {

        val builder = OkHttpClient.Builder()
                .connectTimeout(20, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true)

        client = builder.build()
    }


    /**
     * 下载一个文件到指定的位置
     */
    fun download(remoteUrl: String, file: File, callback: Progress? = null): Observable<String> {

        //默认的更新通知
        progressCallbacks[0] = callback
        // A new download starts uncancelled; a cancel raised from here on stops its copy.
        cancelled = false

        // Nothing runs until subscription; the request then executes on an io thread, and map
        // saves the response on that same thread.
        return Observable.create(HttpFetch(remoteUrl))
                .subscribeOn(Schedulers.io())
                .map(SaveResponse(file))
    }

}
