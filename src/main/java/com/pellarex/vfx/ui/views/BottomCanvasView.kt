/*
 * Bottom panel that lets the user preview canvas aspect ratios and then keep or roll back the
 * choice. Each ratio tap reports its ratio through onItemClick at once and records its position in
 * a counter shared by the click handlers. Confirm saves that entry as lastRatio, while close
 * re-reports lastRatio so the caller can undo the preview. setOriginVideoRatio must run before the
 * panel is used, since it puts the source ratio at position 0 and shifts the four fixed ratios to
 * positions 1 to 4.
 */
package com.pellarex.vfx.ui.views

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.TextView
import app.res.ViewIds
import app.res.util.collections.toArrayList
import com.pellarex.ultrafx.R

class BottomCanvasView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    BottomView(context, attrs, defStyleAttr) {
    var lastRatio = ""
    /**
     * Spaces are removed from each resource string before it is stored, so the callback receives
     * the ratio text without spaces.
     */
    private val ratioList = toArrayList(
        resources.getString(R.string.ratio_1_1).replace(" ", ""),
        resources.getString(R.string.ratio_4_5).replace(" ", ""),
        resources.getString(R.string.ratio_16_9).replace(" ", ""),
        resources.getString(R.string.ratio_9_16).replace(" ", ""),
    )

    var onItemClick: ((ratio: String) -> Unit)? = null

    init {
        // Index into ratioList of the ratio currently being previewed
        var index = 0
        setBackground(resources.getDrawable(R.drawable.shape_canvas_bg, null))
        findViewById<ImageView>(ViewIds.iv_close).setOnClickListener {
            // Restore the last confirmed ratio before closing
            if (lastRatio.isNotBlank()) {
                onItemClick?.invoke(lastRatio)
            }
            hide()
        }

        findViewById<ImageView>(ViewIds.iv_confirm).setOnClickListener {
            hide()
            // Reads the position of the last tapped ratio; with no tap since creation it is still
            // 0, so the origin ratio is saved.
            lastRatio = ratioList[index]
        }
        findViewById<TextView>(ViewIds.tv_origin).setOnClickListener {
            onItemClick?.invoke(ratioList[0])
            index = 0
        }
        findViewById<TextView>(ViewIds.tv_1_1).setOnClickListener {
            onItemClick?.invoke(ratioList[1])
            index = 1
        }
        findViewById<TextView>(ViewIds.tv_4_5).setOnClickListener {
            onItemClick?.invoke(ratioList[2])
            index = 2
        }
        findViewById<TextView>(ViewIds.tv_16_9).setOnClickListener {
            onItemClick?.invoke(ratioList[3])
            index = 3
        }
        findViewById<TextView>(ViewIds.tv_9_16).setOnClickListener {
            onItemClick?.invoke(ratioList[4])
            index = 4
        }
    }

    fun setOriginVideoRatio(originRatio: String) {
        // Inserting at position 0 moves the fixed ratios up by one, which the handlers reading
        // positions 1 to 4 rely on.
        ratioList.add(0, originRatio)
        lastRatio = originRatio
    }

    override fun getLayoutRes() = R.layout.view_bottom_canvas

}
