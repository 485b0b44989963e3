/*
 * A bottom panel for choosing a sketch colour. A colour picker and a swatch list both write into
 * the current colorSize and tint the glsv_point preview. Close sends cancel to colorSizeListener.
 * Confirm stores the chosen colour in the swatch adapter and passes colorSize to confirm, or a red
 * default when colorSize is null. show and hide slide the panel by its own height, and isShow
 * stops repeated calls from restarting the animation.
 */
package com.pellarex.vfx.ui.views

import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import app.effects.ui.ColorAdapter
import com.pellarex.ultrafx.R
import kotlinx.android.synthetic.main.view_sketch_color.view.*

class SketchColorView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attributeSet, defStyleAttr) {

    private val adapter by lazy { ColorAdapter() }
    var isShow: Boolean = false
    var colorSizeListener: ColorSizeChangeListener? = null

    init {
        inflate(context, R.layout.view_sketch_color, this)
        iv_close.setOnClickListener {
            colorSizeListener?.cancel()
            hide()
        }
        iv_confirm.setOnClickListener {
            hide()
            // addColor is called with null arguments when colorSize is null.
            adapter.addColor(colorSize?.color, colorSize?.colorProgress)
            colorSizeListener?.confirm(colorSize ?: ColorSize(Color.RED, defaultProgress, PointsGLSurfaceView.DEFAULT_POINT_SIZE))
        }
        // A swatch changes only the colour; the incoming progress is ignored, so colorProgress
        // keeps the last picker value.
        adapter.onColorChanged = { color: Int, progress: Float ->
            colorSize?.color = color
            glsv_point.color = color
        }
        color_picker.setOnColorPickerChangeListener(object :
            ColorPickerView.OnColorPickerChangeListener {
            // Mutates the current colorSize in place; with a null colorSize only the preview
            // changes.
            override fun onColorChanged(colorPicker: ColorPickerView?, color: Int, progress: Float) {
                colorSize?.color = color
                colorSize?.colorProgress = progress
                glsv_point.color = color
            }

            override fun onStartTrackingTouch(picker: ColorPickerView?) {

            }

            override fun onStopTrackingTouch(picker: ColorPickerView?) {

            }

        })
        rv_colors.adapter = adapter
        glsv_point.initView()
        // Runs later from the view's message queue rather than during construction.
        glsv_point.post {
            glsv_point.initTemplateLineVertexArray()
        }
        glsv_point.backgroundTextureBitmap = BitmapFactory.decodeResource(resources, R.drawable.bg_color_line)
    }


    private val defaultProgress = 0.74f
    // The initial value bypasses the setter, so the preview and picker are not synced to it until
    // colorSize is next assigned.
    var colorSize: ColorSize? = ColorSize(Color.RED, defaultProgress, PointsGLSurfaceView.DEFAULT_POINT_SIZE)
        set(value) {
            // Pushes the values into the preview and picker before storing them; null falls back
            // to the default point size, black and picker progress 0.
            glsv_point.pointSize = value?.pointSize ?: PointsGLSurfaceView.DEFAULT_POINT_SIZE
            glsv_point.color = value?.color ?: Color.BLACK
            color_picker.setProgress(value?.colorProgress ?: 0f)
            field = value
        }

    // Slides the panel up when shown and back down when hidden
    private fun showBottomViewWithAnimator(show: Boolean) {
        // Also set when hiding, so the panel stays visible after it slides back.
        visibility = View.VISIBLE
        // Read at call time; before layout it is 0 and nothing moves. With height 300, show
        // animates translationY from 0 to -300 and hide from -300 to 0.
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
