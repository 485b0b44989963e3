/*
 * Sets a finished filter preview on the row's image only if the row's tag still names that filter,
 * so a rebound row keeps its own.
 */
package app.effects.ui

import android.graphics.Bitmap
import android.widget.ImageView
import app.res.ViewIds

class BitmapPreviewRunnable(
    private val task: FilterPreviewTask,
    private val bitmap: Bitmap
) : Runnable {

    override fun run() {
        val tag = task.holder.itemView.tag
        if (tag == task.filterName) {
            task.view.findViewById<ImageView>(ViewIds.iv_effect).setImageBitmap(bitmap)
        }
    }
}
