/*
 * Binds a list of MusicEffect items to rows inflated from item_music_featured. Each row shows the
 * effect's name and a cover image that Glide loads. A tap on a row passes that effect to
 * onEffectSelected, and the tap is ignored while no callback is set. The adapter keeps no
 * selection state.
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

/** 展示精选音乐特效列表。 */
class FeaturedEffectAdapter(private val effects: List<MusicEffect>) :
    RecyclerView.Adapter<FeaturedEffectAdapter.FeaturedEffectHolder>() {

    /**
     * The callback is read when a row is tapped, not when it is bound, so a callback set after
     * binding still receives taps.
     */
    var onEffectSelected: ((MusicEffect) -> Unit)? = null

    inner class FeaturedEffectHolder(view: View) : RecyclerView.ViewHolder(view)

    override fun getItemCount(): Int = effects.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FeaturedEffectHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_music_featured, parent, false)

        return FeaturedEffectHolder(view)
    }

    override fun onBindViewHolder(holder: FeaturedEffectHolder, position: Int) {
        holder.itemView.apply {
            val recommend = effects[position]
            findViewById<TextView>(ViewIds.tv_music_effect_name).text = recommend.name
            // The bitmap is decoded at the cover ImageView's width and height as they are when the
            // row binds. DATA keeps the unmodified source on disk, so later loads can reuse it
            // without downloading it again.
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

            // The lambda captures the position at bind time, and binding the holder again replaces
            // it.
            setOnClickListener { onEffectSelected?.invoke(effects[position]) }
        }
    }
}
