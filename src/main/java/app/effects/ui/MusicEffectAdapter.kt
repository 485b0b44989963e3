/*
 * Shows MusicEffect items as rows with a name and a cover loaded by Glide. Each row's height
 * becomes one third of the RecyclerView's width once its posted runnable runs. Taps go to
 * MusicEffectClickListener, which looks the effect up by the position captured at bind time and
 * passes it to onEffectSelected.
 */
package app.effects.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.res.ViewIds
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.pellarex.ultrafx.R
import com.pellarex.vfx.common.config.MusicEffect

/** 展示音乐特效列表。 */
class MusicEffectAdapter(val effects: List<MusicEffect>) :
    RecyclerView.Adapter<MusicEffectAdapter.MusicEffectHolder>() {

    var onEffectSelected: ((MusicEffect) -> Unit)? = null

    inner class MusicEffectHolder(view: View) : RecyclerView.ViewHolder(view)

    override fun getItemCount(): Int = effects.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MusicEffectHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_music_effects, parent, false)

        // The runnable is posted rather than run now, so parent.width is read later instead of
        // while the row is being created. A parent 1080 pixels wide gives 1080 / 3 = 360-pixel
        // rows.
        view.post(ItemHeightRunnable(view, parent))

        return MusicEffectHolder(view)
    }

    override fun onBindViewHolder(holder: MusicEffectHolder, position: Int) {
        holder.itemView.apply {
            val recommend = effects[position]
            findViewById<TextView>(ViewIds.tv_music_effect_name).text = recommend.name
            // The cover is decoded at the ImageView's size when the row binds, and the source data
            // stays in Glide's disk cache.
            Glide.with(this)
                .asBitmap()
                .load(recommend.coverUrl)
                .override(
                    findViewById<ImageView>(ViewIds.iv_cover).width,
                    findViewById<ImageView>(ViewIds.iv_cover).height
                )
                .diskCacheStrategy(
                    DiskCacheStrategy.DATA
                ).into(findViewById<ImageView>(ViewIds.iv_cover))

            // A new listener is built on every bind and carries this position.
            holder.itemView.setOnClickListener(MusicEffectClickListener(this@MusicEffectAdapter, position))
        }
    }
}
