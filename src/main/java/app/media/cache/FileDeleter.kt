/*
 * Rx consumer that ignores its value and deletes the given file.
 */
package app.media.cache

import io.reactivex.functions.Consumer
import java.io.File

class FileDeleter<T>(private val file: File) : Consumer<T> {
    override fun accept(t: T) {
        //发生错误，删除此文件
        file.delete()
    }
}
