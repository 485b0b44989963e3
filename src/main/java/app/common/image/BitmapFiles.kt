package app.common.image

import android.graphics.Bitmap
import java.io.File
import java.io.FileOutputStream

/** Writes the bitmap as a PNG file. */
fun Bitmap.saveToFile(file: File) {
    // PNG is lossless, so quality 100 changes nothing. An existing file is overwritten.
    FileOutputStream(file).use { compress(Bitmap.CompressFormat.PNG, 100, it) }
}

fun Bitmap.saveToPath(path: String) = saveToFile(File(path))
