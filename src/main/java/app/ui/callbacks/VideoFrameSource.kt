package app.ui.callbacks

import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import com.blankj.utilcode.util.SizeUtils
import com.pellarex.vfx.ui.activity.MainActivity
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

/**
 * Emits one small thumbnail of the video's first frame, then completes.
 */
class VideoFrameSource<T>(private val activity: MainActivity) : ObservableOnSubscribe<Bitmap> where T : Any? {

    override fun subscribe(emitter: ObservableEmitter<Bitmap>): Unit = with(activity) {

        var bitmap: Bitmap? = null

        val scale = sourceVideoInfo.size.height.toDouble() / sourceVideoInfo.size.width

        var dst_w = 0
        var dst_h = 0
        // The shorter side is set to 50dp and the other follows the aspect ratio; every side is
        // rounded up to an even number, e.g. 75 becomes 76.
        if (scale > 1) {
            dst_w = SizeUtils.dp2px(50f)
            dst_w += dst_w % 2
            dst_h = (dst_w * scale).toInt()
            dst_h += dst_h % 2
        } else {
            dst_h = SizeUtils.dp2px(50f)
            dst_h += dst_h % 2
            dst_w = (dst_h / scale).toInt()
            dst_w += dst_w % 2
        }

        val filePath = sourceVideoInfo.videoPath
        val media = MediaMetadataRetriever()
        // Any read failure is swallowed, so the blank bitmap below is used instead.
        try {
            media.setDataSource(filePath)
            bitmap = Bitmap.createScaledBitmap(media.getFrameAtTime(0L), dst_w, dst_h, true)
        } catch (e: Exception) {

        } finally {
            media.release()
        }

        // A blank bitmap of the same size keeps the stream emitting a value even when decoding
        // fails.
        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(dst_w, dst_h, Bitmap.Config.ARGB_8888)
        }
        emitter.onNext(bitmap!!)
        emitter.onComplete()
    }
}
