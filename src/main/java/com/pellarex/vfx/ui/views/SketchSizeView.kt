/*
 * A bottom panel for choosing a sketch point size. A seek bar sets the size of the glsv_point
 * preview and of the current colorSize, and rebuilds the preview's template vertices on every
 * change. Close sends cancel to colorSizeListener. Confirm passes colorSize to confirm, or a red
 * default when colorSize is null. show and hide slide the panel by its own height, and isShow
 * keeps repeated calls from restarting the animation.
 */
package com.pellarex.vfx.ui.views

import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.widget.SeekBar
import androidx.constraintlayout.widget.ConstraintLayout
import com.pellarex.ultrafx.R
import kotlinx.android.synthetic.main.view_sketch_size.view.*

class SketchSizeView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attributeSet, defStyleAttr) {

    var isShow: Boolean = false
    var colorSizeListener: ColorSizeChangeListener? = null

    init {
        inflate(context, R.layout.view_sketch_size, this)
        // Set before the listener is attached, so this start position reaches neither the preview
        // nor colorSize.
        seek_bar.progress = 50
        iv_close.setOnClickListener {
            colorSizeListener?.cancel()
            hide()
        }
        iv_confirm.setOnClickListener {
            hide()
            colorSizeListener?.confirm(colorSize ?: ColorSize(Color.RED, defaultProgress, PointsGLSurfaceView.DEFAULT_POINT_SIZE))
        }
        var pointSize = 1f
        seek_bar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Progress 0 maps to 1 so the size is never zero; 10f * 0.1f evaluates to 1f, so
                // progress 30 gives a size of 30f.
                pointSize = if (progress == 0) 1f else progress.toFloat()
                glsv_point.pointSize = 10f * 0.1f * pointSize
                glsv_point.initTemplateLineVertexArray()
                // No effect when colorSize is null.
                colorSize?.pointSize = 10f * 0.1f * pointSize
            }
            override fun onStartTrackingTouch(seekBar: SeekBar?) {

            }
            override fun onStopTrackingTouch(seekBar: SeekBar?) {

            }
        })
        glsv_point.initView()
        // Runs later from the view's message queue rather than during construction.
        glsv_point.post {
            glsv_point.initTemplateLineVertexArray()
        }
        glsv_point.backgroundTextureBitmap = BitmapFactory.decodeResource(resources, R.drawable.bg_color_line)
    }

    private val defaultProgress = 0.74f
    // The setter updates only the preview; the seek bar keeps its position.
    var colorSize: ColorSize? = ColorSize(Color.RED, defaultProgress, PointsGLSurfaceView.DEFAULT_POINT_SIZE)
        set(value) {
            glsv_point.pointSize = value?.pointSize ?: PointsGLSurfaceView.DEFAULT_POINT_SIZE
            glsv_point.color = value?.color ?: Color.BLACK
            field = value
        }

    // Slides the panel up when shown and back down when hidden
    private fun showBottomViewWithAnimator(show: Boolean) {
        visibility = View.VISIBLE
        // Read at call time; before layout it is 0 and nothing moves. With height 300, show
        // animates translationY from 0 to -300.
        val panelHeight = height.toFloat()
        val array = FloatArray(2)
        array[0] = if (show) 0f else -panelHeight
        array[1] = if (show) -panelHeight else 0f
        ObjectAnimator.ofFloat<View>(this, View.TRANSLATION_Y, *array).apply {
            duration = resources.getInteger(android.R.integer.config_shortAnimTime).toLong()
            start()
        }
    }

    fun hide() {
        // Only a real change of state starts an animation.
        if (isShow) {
            isShow = false
            showBottomViewWithAnimator(false)
        }
    }

    fun show() {
        if (!isShow) {
            isShow = true
            showBottomViewWithAnimator(true)
        }
    }
}
