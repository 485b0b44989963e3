package app.effects.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.res.ViewIds
import com.pellarex.ultrafx.R
import com.pellarex.vfx.ui.views.ColorPickerView
import com.pellarex.vfx.ui.views.RoundColorView

/**
 * Colour swatches: the colours added last come first, then a few presets from the picker's strip.
 * Each swatch keeps its colour and its position on the strip (progress).
 */
class ColorAdapter : RecyclerView.Adapter<ColorAdapter.ColorHolder>() {

    inner class ColorHolder(view: View) : RecyclerView.ViewHolder(view)

    /**
     * The presets sit at strip progress 0, 1/6 to 5/6, plus 0.74 between 4/6 (0.667) and 5/6
     * (0.833).
     */
    private val colors: ArrayList<Pair<Int, Float>> =
        arrayListOf(0f, 1 / 6f, 2 / 6f, 3 / 6f, 4 / 6f, 0.74f, 5 / 6f).mapTo(ArrayList()) {
            ColorPickerView.colorAt(it) to it
        }

    /** Receives the tapped swatch's colour and progress. */
    var onColorChanged: ((Int, Float) -> Unit)? = null

    /** Puts the colour first; a colour already listed moves to the front. Nulls are ignored. */
    fun addColor(color: Int?, progress: Float?) {
        if (color == null || progress == null) return
        // A swatch is matched on both colour and progress, so the same colour at another progress
        // stays listed twice.
        colors.remove(color to progress)
        colors.add(0, color to progress)
        // Every position shifts by one, so the whole list is bound again.
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = colors.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ColorHolder {
        return ColorHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_color, parent, false))
    }

    override fun onBindViewHolder(holder: ColorHolder, position: Int) {
        val (color, progress) = colors[position]
        holder.itemView.findViewById<RoundColorView>(ViewIds.color_view).setCircleColor(color)
        // The values are captured at bind time; each addColor binds again, so they stay current.
        holder.itemView.setOnClickListener { onColorChanged?.invoke(color, progress) }
    }
}
