/*
 * Draws a disc whose fill colour can be changed, surrounded by a white ring, with its diameter
 * equal to the view's width. The white circle is drawn first and the coloured circle on top,
 * smaller by the border width, which leaves the ring showing.
 */
package com.pellarex.vfx.ui.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import androidx.annotation.ColorInt
import com.blankj.utilcode.util.SizeUtils

class RoundColorView : View {
    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int
    ) : super(
        context, attrs, defStyleAttr
    )

    private val circlePaint: Paint = Paint()
    private val arcPaint: Paint
    /**
     * The ring thickness is 3dp, converted to pixels.
     */
    private var borderWidth = SizeUtils.dp2px(3f)

    init {
        arcPaint = Paint()
        arcPaint.setAntiAlias(true)
        arcPaint.setColor(Color.WHITE)


        circlePaint.setAntiAlias(true)
        circlePaint.setColor(Color.BLACK)
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        // The radius comes from the width only, so a view wider than it is tall clips the circle
        // at the top and bottom.
        canvas?.drawCircle(width / 2f, height / 2f, width / 2f, arcPaint)
        // For example, a width of 60px and a border of 9px give an outer radius of 30 and an inner
        // radius of 21.
        canvas?.drawCircle(width / 2f, height / 2f, width / 2f - borderWidth, circlePaint)

    }

    fun setCircleColor(@ColorInt color: Int) {
        circlePaint.setColor(color)
        // Triggers onDraw so the new colour shows.
        invalidate()
    }
}
