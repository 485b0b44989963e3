package com.pellarex.vfx.ui.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

/**
 * 菊花加载圈: 12 spokes around the centre, fading behind the brightest one, which steps round
 * while the view is shown.
 */
class ChrysanthemumLoadingView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        strokeCap = Paint.Cap.ROUND
    }

    private var step = 0

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val radius = minOf(width, height) / 2f
        paint.strokeWidth = radius / 6f
        for (i in 0 until SPOKES) {
            paint.alpha = 255 * (SPOKES - (step - i + SPOKES) % SPOKES) / SPOKES
            canvas.save()
            canvas.rotate(i * 360f / SPOKES, width / 2f, height / 2f)
            canvas.drawLine(width / 2f, height / 2f - radius / 2f, width / 2f, height / 2f - radius + paint.strokeWidth / 2, paint)
            canvas.restore()
        }
        if (isShown) {
            step = (step + 1) % SPOKES
            postInvalidateDelayed(FRAME_MS)
        }
    }

    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        if (visibility == VISIBLE) invalidate()
    }

    companion object {
        private const val SPOKES = 12
        private const val FRAME_MS = 80L
    }
}
