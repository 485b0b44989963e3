/*
 * Source of the download Observable. On subscription it runs a blocking OkHttp call with
 * DownloadManager's client and emits either the response or an error.
 */
package app.media.cache

import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import okhttp3.Request
import okhttp3.Response

/**
 * 执行http请求
 */
class HttpFetch(private val url: String) : ObservableOnSubscribe<Response> {

    override fun subscribe(emitter: ObservableEmitter<Response>) {
        val request = Request.Builder().url(url).build()
        // execute() blocks the thread it runs on. An I/O failure thrown here escapes subscribe,
        // and Observable.create reports it as onError.
        val response = DownloadManager.client.newCall(request).execute()
        if (response.isSuccessful && response.body() != null) {

            // The response is emitted still open, so whoever reads the body must close it.
            emitter.onNext(response)
            emitter.onComplete()

        } else {
            // A failed status such as 404 is closed here because nothing downstream will read it.
            val exception = Throwable(response.toString())
            response.close()
            emitter.onError(exception)
        }
    }

}
