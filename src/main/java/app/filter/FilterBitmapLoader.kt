package app.filter

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.pellarex.ultrafx.R
import com.pellarex.vfx.common.CommonApplication
import java.io.IOException

/**
 * The 512x512 lookup image of a filter named in R.array.lut_list, read from assets/luts/<name>.png.
 */
object FilterBitmapLoader {

    /** Null for the first name of lut_list (no filter), a blank name, or a name without an image. */
    fun loadFilter(name: String): Bitmap? {
        val context = CommonApplication.context
        // The first lut_list entry is the no-filter choice.
        if (name.isBlank() || name == context.resources.getStringArray(R.array.lut_list)[0]) {
            return null
        }
        return try {
            // decodeStream gives null for an unreadable image, and use closes the stream either
            // way.
            context.assets.open("luts/$name.png").use { BitmapFactory.decodeStream(it) }
        } catch (e: IOException) {
            null
        }
    }
}
