package app.effects.ui

import android.graphics.Bitmap
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView

/**
 * The trim screen's strip of video thumbnails.
 */
class KeyFrameAdapter(val frames: ArrayList<Bitmap>) : RecyclerView.Adapter<KeyFrameAdapter.FrameHolder>() {

    class FrameHolder(val imageView: ImageView) : RecyclerView.ViewHolder(imageView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FrameHolder {
        val imageView = ImageView(parent.context)
        /**
         * Height follows the strip; width follows the bitmap.
         */
        imageView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT)
        /**
         * Center-crop fills the cell without distorting the frame.
         */
        imageView.scaleType = ImageView.ScaleType.CENTER_CROP
        return FrameHolder(imageView)
    }

    override fun onBindViewHolder(holder: FrameHolder, position: Int) {
        // Bitmaps are shown as they are held, so frames must change only together with a notify
        // call.
        holder.imageView.setImageBitmap(frames[position])
    }

    override fun getItemCount(): Int = frames.size
}
