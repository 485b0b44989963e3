/*
 * Writes frame thumbnails for an Rx observable: for each index from 0 to lastIndex it grabs the
 * sync frame nearest that index's time, scales it to the given size, saves it as index.png in the
 * output directory and emits the index, then completes.
 */
package app.ui.callbacks

import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import app.common.image.saveToFile
import com.blankj.utilcode.util.FileUtils
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import java.io.File

// 按间隔导出视频帧
class FrameExtractor(
    private val lastIndex: Int,
    private val retriever: MediaMetadataRetriever,
    private val frameIntervalSec: Int,
    private val outputDir: String,
    private val frameWidth: Int,
    private val frameHeight: Int) : ObservableOnSubscribe<Int> {

    override fun subscribe(emitter: ObservableEmitter<Int>) {
        try {
            // A negative lastIndex emits nothing and completes at once.
            if (lastIndex >= 0) for (i in 0..lastIndex) {
                // The requested time is index times interval times 1000, e.g. index 3 with
                // interval 2 gives 6000; the Long literal keeps the product from overflowing Int.
                val bitmap = retriever.getFrameAtTime(
                    i * frameIntervalSec * 1000L,
                    MediaMetadataRetriever.OPTION_CLOSEST_SYNC)
                // A null frame writes no file, but its index is still emitted so progress keeps
                // counting.
                if(bitmap!=null){
                    val file = File(outputDir, "$i.png")
                    FileUtils.createOrExistsFile(file)
                    val bitmap = Bitmap.createScaledBitmap(
                        bitmap, frameWidth, frameHeight, false)
                    bitmap.saveToFile(file)
                }
                emitter.onNext(i)
            }
            emitter.onComplete()
        } finally {
            // Released once the loop ends or fails.
            retriever.release()
        }
    }
}
