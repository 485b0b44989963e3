package app.effects.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.res.ViewIds
import com.pellarex.ultrafx.R

/**
 * The effect tiles of BottomEffectView: each shows its drawable and name, and a tap reports its
 * position.
 */
class EffectTileAdapter(
    val effects: ArrayList<EffectModel>
) : RecyclerView.Adapter<EffectTileAdapter.EffectTileHolder>() {

    var onEffectClick: ((position: Int) -> Unit)? = null

    override fun onBindViewHolder(holder: EffectTileHolder, position: Int) {
        val effect = effects[position]
        holder.itemView.apply {
            // effectId is a drawable resource id.
            findViewById<ImageView>(ViewIds.iv_effect).setImageResource(effect.effectId)
            findViewById<TextView>(ViewIds.tv_filter).text = effect.effectName
            setOnClickListener {
                // position is the one from bind time; it stays valid only while changes to effects
                // are notified.
                onEffectClick?.invoke(position)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EffectTileHolder =
        R.layout.item_filter.run {
            val view = LayoutInflater.from(parent.context).inflate(this, parent, false)
            EffectTileHolder(view)
        }

    override fun getItemCount(): Int = effects.size

    class EffectTileHolder(view: View) : RecyclerView.ViewHolder(view)
}
