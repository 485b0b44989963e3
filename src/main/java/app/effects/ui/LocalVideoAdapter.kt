/*
 * Lists LocalVideoModel items as rows with a duration label and a center-cropped thumbnail that
 * Glide loads from the video's path. A placeholder drawable shows until the thumbnail arrives.
 * Taps go to LocalVideoClickListener, which reads onVideoSelected when the tap happens, so the
 * callback may be set after binding.
 */
package app.effects.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.media.Analytics
import app.res.ViewIds
import com.bumptech.glide.Glide
import com.pellarex.ultrafx.R
import com.pellarex.vfx.models.LocalVideoModel

/** 用于选择本地视频的列表。 */
class LocalVideoAdapter(private val videos: List<LocalVideoModel>) :
    RecyclerView.Adapter<LocalVideoAdapter.LocalVideoHolder>() {

    var onVideoSelected: ((LocalVideoModel) -> Unit)? = null

    inner class LocalVideoHolder(view: View) : RecyclerView.ViewHolder(view)

    override fun getItemCount(): Int = videos.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LocalVideoHolder {
        return LocalVideoHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_local_video, parent, false))
    }

    override fun onBindViewHolder(holder: LocalVideoHolder, position: Int) {
        val item = videos[position]
        holder.itemView.apply {
            // formatDuration receives duration divided by 1000, so a duration of 65000 reaches it
            // as 65.
            findViewById<TextView>(ViewIds.tv_video_time).text =
                Analytics.formatDuration(item.duration / 1000)
            Glide.with(this)
                .load(item.path)
                .placeholder(R.drawable.ic_effect_placeholder)
                .centerCrop()
                .into(findViewById<ImageView>(ViewIds.iv_video))
            // The listener holds the model itself rather than a position, so a tap delivers
            // exactly the item bound here.
            setOnClickListener(LocalVideoClickListener(this@LocalVideoAdapter, item))
        }
    }
}
