package app.filter

import android.graphics.Bitmap

/**
 * Nothing is cached here; each call reads the asset again.
 */
object CacheUtil {

    /** The lookup image of a lut_list name, null for no filter; see FilterBitmapLoader. */
    fun getFilterBitmap(name: String): Bitmap? = FilterBitmapLoader.loadFilter(name)
}
