/*
 * Streams an HTTP response body to a file in 4 KB chunks. It reports progress through
 * DownloadManager's callback slot and checks the cancel flag before each read. It returns the
 * file's canonical path.
 */
package app.media.cache

import io.reactivex.functions.Function
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import okhttp3.Response

/**
 * 保存http数据到指定的位置
 */
class SaveResponse(private val file: File) : Function<Response, String> {

    override fun apply(response: Response): String {

        //parent dir
        val parent = file.parentFile
        // Parents are created only when the file is missing; an existing file is truncated and
        // overwritten.
        if (!file.exists()) {
            parent?.mkdirs()
        }

        val inputStream = response.body()!!.byteStream()
        // contentLength is -1 when the length is unknown, and that value reaches the callback as
        // total.
        val total = response.body()!!.contentLength()
        var current = 0L
        val outputStream = FileOutputStream(file)
        val buffer = ByteArray(1024 * 4)


        // The finally block clears the callback slot after success, cancel or error, so each later
        // download must pass its own callback.
        try {
            while (true) {
                //取消下载时删除未完成的文件
                if (DownloadManager.cancelled) {
                    // Cancelling deletes the partial file and fails the download.
                    file.delete()
                    // The throw fails the Observable, while finally still closes the streams.
                    throw IOException("Download cancelled: $file")
                }
                val read = inputStream.read(buffer)
                if (read == -1) {
                    // The last call repeats the final count with true, e.g. (10240, 10240, true)
                    // for a 10 KB body.
                    DownloadManager.progressCallbacks[0]?.invoke(current, total, true)
                    break
                }
                outputStream.write(buffer, 0, read)
                current += read
                DownloadManager.progressCallbacks[0]?.invoke(current, total, false)
            }
        } finally {
            inputStream.close()
            outputStream.close()
            // Closing the body lets OkHttp release the connection.
            response.body()!!.close()

            //清理回调
            DownloadManager.progressCallbacks[0] = null
        }

        return file.canonicalPath
    }

}
