/*
 * Saves a received frame bitmap to the cache as frame.png, then starts SketchActivity for a result
 * with request code 100, passing the video ratio, its string form and the saved path.
 */
package app.ui.callbacks

import android.content.Intent
import android.graphics.Bitmap
import app.common.image.saveToPath
import app.storage.StoragePaths
import com.pellarex.vfx.ui.activity.MainActivity
import com.pellarex.vfx.ui.activity.SketchActivity
import io.reactivex.functions.Consumer

class SketchLauncher(private val activity: MainActivity) : Consumer<Bitmap> {

    override fun accept(bitmap: Bitmap) {
        val cachePath = StoragePaths.getCachePath("frame.png")
        // Written before the activity starts, since only the path travels in the intent.
        bitmap.saveToPath(cachePath)
        val videoRatio = activity.viewModel.videoRatio
        val videoRatioString = activity.viewModel.videoRatioString
        val intent = Intent(activity,SketchActivity::class.java)
        intent.putExtra("key_videoRatio",videoRatio)
        intent.putExtra("key_videoRatio_string",videoRatioString)
        intent.putExtra("key_bitmap",cachePath)
        activity.startActivityForResult(intent,100)
    }
}
