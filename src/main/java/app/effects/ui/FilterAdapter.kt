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
class FilterAdapter(
    val effects: ArrayList<EffectModel>
) : RecyclerView.Adapter<FilterAdapter.FilterViewHolder>() {

    var onFilterClick: ((position: Int) -> Unit)? = null

    override fun onBindViewHolder(holder: FilterViewHolder, position: Int) {
        val effect = effects[position]
        holder.itemView.apply {
            findViewById<ImageView>(ViewIds.iv_effect).setImageResource(effect.effectId)
            findViewById<TextView>(ViewIds.tv_filter).text = effect.effectName
            setOnClickListener {
                onFilterClick?.invoke(position)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FilterViewHolder =
        R.layout.item_filter.run {
            val view = LayoutInflater.from(parent.context).inflate(this, parent, false)
            FilterViewHolder(view)
        }

    override fun getItemCount(): Int = effects.size

    class FilterViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
