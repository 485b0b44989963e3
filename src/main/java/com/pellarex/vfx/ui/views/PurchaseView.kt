/*
 * A selectable purchase option card. Callers set title, subTitle and the optional tagId, then call
 * setChecked, which copies the text into four text views and chooses which of them to show. When
 * selected, a blank subtitle shows a centred title on its own, while a real subtitle shows the
 * title and subtitle together, and the cover image appears only when tagId is set. When
 * unselected, only the unselected title is visible. skuBean is only stored here.
 */
package com.pellarex.vfx.ui.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.res.ViewIds
import com.pellarex.ultrafx.R
import com.pellarex.vfx.models.SkuBean

class PurchaseView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
    ConstraintLayout(context, attrs, defStyle) {

    var skuBean: SkuBean? = null
    var title: String
    var subTitle: String
    /**
     * Drawable resource shown in iv_cover when the card is checked; null hides the image.
     */
    var tagId: Int? = null

    init {
        inflate(context, R.layout.view_purchase, this)
        // Non-null properties need a value, so both start empty after inflation.
        title = ""
        subTitle = ""
    }

    /**
     * Text is copied only here, so later changes to title or subTitle show up on the next call.
     */
    fun setChecked(check: Boolean) {
        with(findViewById<TextView>(ViewIds.tv_title)) {
            text = title
        }
        with(findViewById<TextView>(ViewIds.tv_center_title)) {
            text = title
        }
        with(findViewById<TextView>(ViewIds.tv_sub_title)) {
            text = subTitle
        }

        with(findViewById<TextView>(ViewIds.tv_unselected_title)) {
            text = title
        }

        // Sets the View's selected state, which a ViewGroup also passes down to its children.
        isSelected = check
        if (check) {
            findViewById<TextView>(ViewIds.tv_unselected_title).visibility = View.GONE
            // isBlank also treats a whitespace-only subtitle such as " " as missing.
            if (subTitle.isBlank()) {
                findViewById<TextView>(ViewIds.tv_center_title).visibility = View.VISIBLE
                findViewById<TextView>(ViewIds.tv_title).visibility = View.GONE
                findViewById<TextView>(ViewIds.tv_sub_title).visibility = View.GONE
            } else {
                findViewById<TextView>(ViewIds.tv_center_title).visibility = View.GONE
                findViewById<TextView>(ViewIds.tv_title).visibility = View.VISIBLE
                findViewById<TextView>(ViewIds.tv_sub_title).visibility = View.VISIBLE
            }

            // The cover is visible only when a tag resource is set.
            findViewById<ImageView>(ViewIds.iv_cover).visibility = if (tagId == null) {
                View.GONE
            } else {
                View.VISIBLE
            }
            tagId?.let {
                findViewById<ImageView>(ViewIds.iv_cover).setImageResource(it)

            }
        } else {

            // The unselected state hides the cover whatever tagId holds.
            findViewById<ImageView>(ViewIds.iv_cover).visibility = View.GONE
            findViewById<TextView>(ViewIds.tv_center_title).visibility = View.GONE
            findViewById<TextView>(ViewIds.tv_title).visibility = View.GONE
            findViewById<TextView>(ViewIds.tv_sub_title).visibility = View.GONE
            findViewById<TextView>(ViewIds.tv_unselected_title).visibility = View.VISIBLE
        }
    }
}
