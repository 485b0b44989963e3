package app.ui.callbacks

import android.graphics.Bitmap
import app.res.ViewIds
import com.pellarex.vfx.ui.activity.MainActivity
import com.pellarex.vfx.ui.views.BottomFilterView
import io.reactivex.functions.Consumer

/**
 * Hands the emitted bitmap to the filter panel, if that panel is present.
 */
class FilterBitmapConsumer<T : Any?>(private val activity: MainActivity) : Consumer<Any?> {

    override fun accept(o: Any?): Unit = with(activity) {
        val bitmap = o as Bitmap
        findViewById<BottomFilterView>(ViewIds.filter_view)?.setBitmap(bitmap)
    }
}
