/*
 * Shows FontModel rows, drawing each name in its own asset typeface and showing a lock icon on
 * fonts that need VIP. selectedIndex marks the single highlighted row. FontClickListener changes
 * that index and calls onFontSelected, while this adapter only reads them during binding.
 * isFontLocked is shared with that listener, so the lock icon and the tap check follow the same
 * rule.
 */
package app.effects.ui

import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.core.prefs.SharedPrefsStore
import app.media.isVip
import app.res.ViewIds
import com.pellarex.ultrafx.R
import com.pellarex.vfx.common.CommonApplication
import com.pellarex.vfx.models.FontModel

/** 字体列表适配器。 */
class FontAdapter(val fonts: List<FontModel>) : RecyclerView.Adapter<FontAdapter.FontHolder>() {

    inner class FontHolder(view: View) : RecyclerView.ViewHolder(view)

    companion object {
        /**
         * Locked only when the font has a positive price and isVip is false, so a price of zero
         * or less is never locked.
         */
        fun isFontLocked(fontModel: FontModel): Boolean {
            return fontModel.price > 0 && !SharedPrefsStore.isVip
        }
    }

    /**
     * Receives the font's fontName.
     */
    var onFontSelected: ((String) -> Unit)? = null

    /**
     * -1 matches no position, so no row starts out highlighted. FontClickListener sets it to the
     * position that was tapped.
     */
    var selectedIndex = -1

    override fun getItemCount(): Int = fonts.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FontHolder {
        return FontHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_font, parent, false))
    }

    override fun onBindViewHolder(holder: FontHolder, position: Int) {
        // This is set on every bind, so a recycled holder drops the highlight left over from its
        // previous position.
        holder.itemView.findViewById<TextView>(ViewIds.tv_font).isSelected = position == selectedIndex
        val font = fonts[position]

        // Loads fonts/ plus fontName from assets on every bind. A null fontName, or any exception
        // while loading, sets the typeface to null.
        holder.itemView.findViewById<TextView>(ViewIds.tv_font).typeface = try {
            font.fontName?.let {
                Typeface.createFromAsset(CommonApplication.appContext.assets, "fonts/" + it)
            }
        } catch (e: Exception) {
             null
        }

        holder.itemView.findViewById<ImageView>(ViewIds.iv_lock).apply {
            visibility = if (isFontLocked(font)) View.VISIBLE else View.GONE
        }
        // A new listener is made on each bind and carries this position and holder.
        holder.itemView.setOnClickListener(FontClickListener(this, position, holder))
    }
}
