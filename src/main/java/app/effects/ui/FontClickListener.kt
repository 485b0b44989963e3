/*
 * Handles a tap on a font row. A locked font opens GetVipActivity with "font" and stops there. Any
 * other font has its name sent to onFontSelected, and selectedIndex moves to this row.
 */
package app.effects.ui

import android.view.View
import android.widget.TextView
import app.res.ViewIds
import com.pellarex.vfx.ui.activity.GetVipActivity

class FontClickListener(
    private val adapter: FontAdapter,
    private val position: Int,
    private val holder: FontAdapter.FontHolder
) : View.OnClickListener {

    override fun onClick(v: View) {
        // fontModel 既有 price（决定是否锁定）又有 fontName
        val fontModel = adapter.fonts[position]
        if (FontAdapter.isFontLocked(fontModel)) {
            GetVipActivity.start(holder.itemView.context, "font")
            return
        }

        v.findViewById<TextView>(ViewIds.tv_font).apply { isSelected = true }

        adapter.onFontSelected?.invoke(fontModel.fontName)

        adapter.selectedIndex = position

        // The full refresh is what clears the highlight on the row that was selected before.
        adapter.notifyDataSetChanged()
    }
}
