package com.pellarex.vfx.ui.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

/**
 * An indeterminate "chrysanthemum" spinner: twelve petals around the centre, the brightest one
 * stepping round while the view is visible.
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

    private val tick = Runnable {
        step = (step + 1) % PETALS
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val cx = width / 2f
        val cy = height / 2f
        val radius = Math.min(width, height) / 2f
        paint.strokeWidth = radius / 6f
        for (i in 0 until PETALS) {
            // The petal at step is opaque; the ones behind it fade out.
            paint.alpha = 255 - ((i + PETALS - step) % PETALS) * 200 / PETALS
            canvas.save()
            canvas.rotate(i * 360f / PETALS, cx, cy)
            canvas.drawLine(cx, cy - radius * 0.5f, cx, cy - radius * 0.9f, paint)
            canvas.restore()
        }
        if (visibility == VISIBLE) {
            removeCallbacks(tick)
            postDelayed(tick, 80)
        }
    }

    override fun onDetachedFromWindow() {
        removeCallbacks(tick)
        super.onDetachedFromWindow()
    }

    companion object {
        private const val PETALS = 12
    }
}
