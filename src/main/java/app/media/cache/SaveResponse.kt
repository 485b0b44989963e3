package app.media.cache

import io.reactivex.functions.Function
import java.io.File
import java.io.FileOutputStream
import okhttp3.Response

/**
 * 保存http数据到指定的位置
 */
class SaveResponse(private val file: File) : Function<Response, String> {

    override fun apply(response: Response): String {

        // The shared flag is reset here, so a cancel raised before this download reached the map
        // step is forgotten and the copy runs.
        DownloadManager.cancelled = false

        //parent dir
        val parent = file.parentFile
        if (!file.exists()) {
            parent?.mkdirs()
        }

        // HttpFetch emits only responses whose body is non-null, so this assertion holds for
        // responses from that source.
        val inputStream = response.body()!!.byteStream()
        val outputStream = FileOutputStream(file)
        val buffer = ByteArray(1024 * 4)


        try {
            while (true) {
                //取消下载时删除未完成的文件
                if (DownloadManager.cancelled) {
                    // Cancelling deletes the partial file, yet the canonical path is still
                    // returned below as if the download had finished.
                    file.delete()
                    break
                }
                val read = inputStream.read(buffer)
                if (read == -1) {
                    break
                }
                outputStream.write(buffer, 0, read)
            }
        } finally {
            inputStream.close()
            outputStream.close()
            response.body()!!.close()

            //清理回调
            DownloadManager.progressCallbacks[0] = null
        }

        return file.canonicalPath
    }

}
