/*
 * Acts as an RxJava consumer for a captured sketch frame: writes the bitmap to a cache PNG, then
 * opens the keyframe editor with that path, the current video ratio and a copy of the editing
 * sketch's colour size.
 */
package app.ui.callbacks

import android.content.Intent
import android.graphics.Bitmap
import app.common.image.saveToPath
import app.storage.StoragePaths
import com.pellarex.vfx.ui.activity.MainActivity
import com.pellarex.vfx.ui.activity.SketchKeyframeEditActivity
import io.reactivex.functions.Consumer

class SketchResultConsumer(val activity: MainActivity) : Consumer<Bitmap> {
    override fun accept(bitmap: Bitmap) {
        val path = StoragePaths.getCachePath("frame.png")
        // The bitmap is handed over by this file path rather than inside the intent.
        bitmap.saveToPath(path)
        val videoRatio = activity.viewModel.videoRatio
        val videoRatioString: String = activity.viewModel.videoRatioString
        // A copy is sent so that editor changes leave the sketch's colour size
        // unchanged.
        val colorSize = activity.editingSketch?.colorSize?.copy()
        val intent = Intent(activity, SketchKeyframeEditActivity::class.java)
            .putExtra("key_videoRatio", videoRatio)
            .putExtra("key_videoRatio_string", videoRatioString)
            .putExtra("key_bitmap", path)
            .putExtra("color_size", colorSize)
        // Request code 101 lets MainActivity match the editor's result to this launch.
        activity.startActivityForResult(intent, 101)
    }
}
