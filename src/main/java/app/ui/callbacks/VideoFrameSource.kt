/*
 * Emits one thumbnail of the source video's first frame, then completes. The thumbnail's shorter
 * side is 50dp and both sides are even.
 */
package app.ui.callbacks

import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import com.blankj.utilcode.util.SizeUtils
import com.pellarex.vfx.ui.activity.MainActivity
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

class VideoFrameSource(private val activity: MainActivity) : ObservableOnSubscribe<Bitmap> {

    override fun subscribe(emitter: ObservableEmitter<Bitmap>): Unit = with(activity) {

        var bitmap: Bitmap? = null

        val scale = sourceVideoInfo.size.height.toDouble() / sourceVideoInfo.size.width

        var width = 0
        var height = 0
        // A scale of exactly 1 takes the else branch. For a 1920x1080 portrait video with 50dp =
        // 150px, the width is 150 and the height is int(150*1.78) = 266.
        if (scale > 1) {
            width = SizeUtils.dp2px(50f)
            // Adding the remainder rounds an odd size up to even, so 131 becomes 132.
            width += width % 2
            height = (width * scale).toInt()
            height += height % 2
        } else {
            height = SizeUtils.dp2px(50f)
            height += height % 2
            width = (height / scale).toInt()
            width += width % 2
        }

        val filePath = sourceVideoInfo.videoPath
        val retriever = MediaMetadataRetriever()
        try {
            retriever.setDataSource(filePath)
            bitmap = Bitmap.createScaledBitmap(retriever.getFrameAtTime(0L), width, height, true)
        } catch (e: Exception) {

        } finally {
            // The retriever is released whether or not the frame was read.
            retriever.release()
        }

        // If reading or scaling failed, a blank ARGB_8888 bitmap of the computed size is emitted
        // instead.
        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        }
        emitter.onNext(bitmap!!)
        emitter.onComplete()
    }
}
