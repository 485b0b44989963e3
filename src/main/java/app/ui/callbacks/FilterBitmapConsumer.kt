/*
 * Hands each bitmap from an RxJava stream to the filter panel view. If that view is absent from
 * the activity, the bitmap is skipped.
 */
package app.ui.callbacks

import android.graphics.Bitmap
import app.res.ViewIds
import com.pellarex.vfx.ui.activity.MainActivity
import com.pellarex.vfx.ui.views.BottomFilterView
import io.reactivex.functions.Consumer

class FilterBitmapConsumer(private val activity: MainActivity) : Consumer<Bitmap> {

    override fun accept(bitmap: Bitmap): Unit = with(activity) {
        findViewById<BottomFilterView>(ViewIds.filter_view)?.setBitmap(bitmap)
    }
}
