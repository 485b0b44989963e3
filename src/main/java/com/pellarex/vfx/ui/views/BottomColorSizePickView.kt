/*
 * Bottom panel for choosing a brush color and point size, with a live preview line drawn by a
 * points surface view. The colorSize property is the shared state. Assigning it pushes its values
 * into the preview, the size seek bar and the color picker, and the picker and seek bar listeners
 * then write user changes back into the same object. Close reports cancel to colorSizeListener,
 * and choose reports confirm with the current colorSize.
 */
package com.pellarex.vfx.ui.views

import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.Color
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.SeekBar
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.constraintlayout.widget.ConstraintLayout
import app.res.ViewIds
import com.pellarex.ultrafx.R

class BottomColorSizePickView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {
    /**
     * A null value loads the defaults (red, size 40) into the controls. The field is assigned
     * before the controls are updated, so a listener callback they fire changes the new value,
     * not the previous colorSize object.
     */
    var colorSize: ColorSize? = ColorSize(Color.RED, 0.84f, PointsGLSurfaceView.DEFAULT_POINT_SIZE)
        set(value) {
            field = value
            findViewById<PointsGLSurfaceView>(ViewIds.sfv_line).pointSize = value?.pointSize ?: PointsGLSurfaceView.DEFAULT_POINT_SIZE
            findViewById<PointsGLSurfaceView>(ViewIds.sfv_line).color = value?.color ?: Color.RED
            // The seek bar is set from the preview's point size truncated to an Int, so 12.7f
            // gives progress 12; if that changes the progress, onProgressChanged writes 12f back
            // into colorSize.
            findViewById<AppCompatSeekBar>(ViewIds.size_picker).progress =
                findViewById<PointsGLSurfaceView>(ViewIds.sfv_line).pointSize.toInt()
            findViewById<ColorPickerView>(ViewIds.color_picker).setProgress(value?.colorProgress ?: 0f)
        }

    var colorSizeListener: ColorSizeChangeListener? = null

    init {
        View.inflate(context, R.layout.view_bottom_color_size_picker, this)
        findViewById<PointsGLSurfaceView>(ViewIds.sfv_line).initView()
        // Building the template line is deferred with post so it runs later from the view's
        // message queue rather than during construction; the seek bar listener rebuilds it again
        // on every size change.
        findViewById<PointsGLSurfaceView>(ViewIds.sfv_line).post {
            findViewById<PointsGLSurfaceView>(ViewIds.sfv_line).initTemplateLineVertexArray()
        }
        findViewById<PointsGLSurfaceView>(ViewIds.sfv_line).backgroundTextureBitmap =
            BitmapFactory.decodeResource(resources, R.drawable.bg_color_line)
        findViewById<ColorPickerView>(ViewIds.color_picker).setOnColorPickerChangeListener(object : ColorPickerView.OnColorPickerChangeListener {

            override fun onColorChanged(picker: ColorPickerView?, color: Int, colorProgress: Float) {
                // With colorSize null these writes are skipped and only the preview color changes.
                colorSize?.color = color
                colorSize?.colorProgress = colorProgress
                findViewById<PointsGLSurfaceView>(ViewIds.sfv_line).color = color
                Log.e("colorInt", color.toString())
            }

            override fun onStartTrackingTouch(picker: ColorPickerView?) {

            }

            override fun onStopTrackingTouch(picker: ColorPickerView?) {

            }
        })
        findViewById<AppCompatSeekBar>(ViewIds.size_picker).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Progress is an Int; multiplying by 1f turns it into the float point size, and
                // the vertex array is rebuilt so the preview line is drawn at the new size.
                findViewById<PointsGLSurfaceView>(ViewIds.sfv_line).pointSize = progress * 1f
                findViewById<PointsGLSurfaceView>(ViewIds.sfv_line).initTemplateLineVertexArray()
                colorSize?.pointSize = progress * 1f
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {

            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {

            }
        })
        findViewById<ImageView>(ViewIds.iv_close).setOnClickListener {
            colorSizeListener?.cancel()
        }
        findViewById<ImageView>(ViewIds.iv_choose).setOnClickListener {
            // A null colorSize is replaced by a new red default object, so the listener always
            // receives a non-null value.
            colorSizeListener?.confirm(colorSize ?: ColorSize(Color.RED, 0.84f, PointsGLSurfaceView.DEFAULT_POINT_SIZE))
        }

    }
}
