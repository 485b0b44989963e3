/*
 * A bottom panel with three tabs (keyboard input, font list, color list plus picker) where picking
 * a tab selects its icon and label, shows its content group and hides or requests the soft
 * keyboard. Font and color choices come from two lazily built adapters and a ColorPickerView and
 * are passed out through nullable callbacks, with some actions logged through TrackerHolder.
 * show() clears and focuses the input and asks for the keyboard after 100 ms. The hide button
 * hands the last picker color to the color adapter, clears the font selection and hides the panel.
 */
package com.pellarex.vfx.ui.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.RecyclerView
import app.core.tracking.TrackerHolder
import app.effects.ui.ColorAdapter
import app.effects.ui.FontAdapter
import app.analytics.logChangeColor
import app.main.base.util.view.keyboard.ShowKeyboardTask
import com.blankj.utilcode.util.SizeUtils
import com.pellarex.ultrafx.R
import com.pellarex.vfx.models.FontModel

class BottomFontView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    BottomView(context, attrs, defStyleAttr) {

    /**
     * Keeps the whole resource array in order. With 10 fonts the test is index > 3, so indices 4
     * to 9 get type 1 and 0 to 3 get type 0. With six or fewer fonts every entry gets type 1.
     */
    private val fontAdapter by lazy {
        val fonts = mutableListOf<FontModel>()
        resources.getStringArray(R.array.fonts).forEachIndexed { index, font ->
            // the last six fonts get type 1, the others type 0
            if (index > resources.getStringArray(R.array.fonts).size - 6 - 1) {
                fonts.add(FontModel(font, 1))
            } else {
                fonts.add(FontModel(font, 0))
            }

        }
        FontAdapter(fonts)
    }
    private val colorAdapter by lazy { ColorAdapter() }
    var onClickFont: ((String) -> Unit)? = null
    var onClickColor: ((Int) -> Unit)? = null
    var onClickHide: (() -> Unit)? = null
    var onClickFontChanged: (() -> Unit)? = null
    var onColorChangeListener: ((Int) -> Unit)? = null

    /**
     * Set to true by setKeyboardHeight and never reset in this class.
     */
    var isSetKeyboardHeight = false
    /**
     * Written only by the picker listener and read only by the hide button.
     */
    var lastColor: Int? = null
    var lastProgress: Float? = null


    init {
        // Starts on the keyboard tab, with the font and color tabs disabled until setEnable(true)
        // is called.
        findViewById<ImageView>(R.id.iv_keyboard).isSelected = true
        findViewById<ImageView>(R.id.iv_font).isEnabled = false
        findViewById<ImageView>(R.id.iv_color).isEnabled = false
        findViewById<TextView>(R.id.tv_keyboard).isSelected = true
        findViewById<TextView>(R.id.tv_font).isEnabled = false
        findViewById<TextView>(R.id.tv_color).isEnabled = false

        // Makes the input focusable again and asks for the keyboard after a 100 ms delay, the same
        // steps show() runs.
        findViewById<ImageView>(R.id.iv_keyboard).setOnClickListener {
            setSelectedView(0)
            findViewById<EditText>(R.id.et_input).apply {
                isFocusable = true
                isFocusableInTouchMode = true
                postDelayed(ShowKeyboardTask(this), 100)
            }
        }

        // Dismisses the keyboard with the tapped icon's window token before notifying. The color
        // tab calls the same onClickFontChanged callback.
        findViewById<ImageView>(R.id.iv_font).setOnClickListener {
            setSelectedView(1)
            (it.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).apply {
                hideSoftInputFromWindow(it.windowToken, 0)
            }
            onClickFontChanged?.invoke()
            TrackerHolder.tracker?.logEvent("ClickFont", hashMapOf())
        }
        findViewById<ImageView>(R.id.iv_color).setOnClickListener {
            setSelectedView(2)
            (it.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).apply {
                hideSoftInputFromWindow(it.windowToken, 0)
            }
            onClickFontChanged?.invoke()
            TrackerHolder.tracker?.logEvent("ClickColor", hashMapOf())
        }

        // onClickHide runs first. After that the color adapter gets the stored pick, the font
        // selection is set to -1 with a full redraw, and hide() runs last.
        findViewById<ImageView>(R.id.iv_hide).setOnClickListener {
            onClickHide?.invoke()

            // Passes the last picker color and progress to the color adapter on close; both stay null
            // if the picker never reported.
            colorAdapter.addColor(
                lastColor,
                lastProgress
            )
            fontAdapter.selectedIndex = -1
            fontAdapter.notifyDataSetChanged()
            hide()
        }

        findViewById<RecyclerView>(R.id.rv_fonts).apply {
            // The selection callback is assigned before the adapter is attached, so no click can
            // arrive without it.
            fontAdapter.onFontSelected = {
                onClickFont?.invoke(it)
                TrackerHolder.tracker?.logEvent("ChangeFont", hashMapOf("font" to it))
            }
            adapter = fontAdapter
        }

        findViewById<RecyclerView>(R.id.rv_colors).apply {
            // The adapter's progress value is dropped here. Only the color is forwarded.
            colorAdapter.onColorChanged = { color, progress ->
                onClickColor?.invoke(color)
                TrackerHolder.logChangeColor()
            }
            adapter = colorAdapter
        }

        findViewById<ColorPickerView>(R.id.color_picker).apply {
            setOnColorPickerChangeListener(object :
                ColorPickerView.OnColorPickerChangeListener {
                override fun onColorChanged(picker: ColorPickerView?, color: Int, progress: Float) {
                    // Negative progress values are ignored, so lastColor and lastProgress keep the
                    // last non-negative pick.
                    if (progress >= 0) {
                        onColorChangeListener?.invoke(color)
                        lastColor = color
                        lastProgress = progress
                    }
                }

                override fun onStartTrackingTouch(picker: ColorPickerView?) {

                }

                override fun onStopTrackingTouch(picker: ColorPickerView?) {

                }

            })
        }

        // Each label forwards to its icon through performClick, so label and icon share one
        // handler.
        findViewById<TextView>(R.id.tv_keyboard).setOnClickListener {
            findViewById<ImageView>(R.id.iv_keyboard).performClick()
        }
        findViewById<TextView>(R.id.tv_font).setOnClickListener {
            findViewById<ImageView>(R.id.iv_font).performClick()
        }
        findViewById<TextView>(R.id.tv_color).setOnClickListener {
            findViewById<ImageView>(R.id.iv_color).performClick()
        }
    }

    /**
     * Valid indices are 0 to 2. An index of 3 or more returns with nothing changed, while a
     * negative index would throw on the array access. For index 1, only the font icon and label
     * end up selected, group_font is VISIBLE and the other two groups are GONE.
     */
    private fun setSelectedView(index: Int) {
        val views = arrayOf<ImageView>(
            findViewById(R.id.iv_keyboard),
            findViewById(R.id.iv_font),
            findViewById(R.id.iv_color)
        )

        val groups = arrayOf<Group>(
            findViewById(R.id.group_input),
            findViewById(R.id.group_font),
            findViewById(R.id.group_color)
        )

        val tv = arrayOf<TextView>(
            findViewById(R.id.tv_keyboard),
            findViewById(R.id.tv_font),
            findViewById(R.id.tv_color)
        )
        if (index >= 3) return
        views[index].isSelected = true
        tv[index].isSelected = true
        repeat(3) {
            views[it].isSelected = it == index
            tv[it].isSelected = it == index
        }
        groups.forEachIndexed { i, it ->
            it.visibility = if (views[i].isSelected) View.VISIBLE else View.GONE
        }
    }

    override fun getLayoutRes() = R.layout.view_bottom_font

    /**
     * Besides the base hide, this dismisses the keyboard using this view's window token.
     */
    override fun hide() {
        super.hide()
        (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).apply {
            hideSoftInputFromWindow(windowToken, 0)
        }
    }

    /**
     * Enables or disables only the font and color tabs. The keyboard tab stays usable either way.
     */
    fun setEnable(enable: Boolean) {
        findViewById<ImageView>(R.id.iv_font).isEnabled = enable
        findViewById<ImageView>(R.id.iv_color).isEnabled = enable
        findViewById<TextView>(R.id.tv_font).isEnabled = enable
        findViewById<TextView>(R.id.tv_color).isEnabled = enable
    }

    /**
     * Extra pixels added by setKeyboardHeight. It starts at 0 and is set from outside.
     */
    var preHeight = 0

    /**
     * The height is the sum of the keyboard, the text background, the input, preHeight and 6 dp.
     * For example, 800 + 90 + 120 + 0 px plus 6 dp. It reads measured heights, so those views must
     * already be laid out. Zero or negative input leaves the layout untouched, and the cast throws
     * unless the parent is a ConstraintLayout.
     */
    fun setKeyboardHeight(keyboardHeight: Int) {
        if (keyboardHeight <= 0) return
        val params = layoutParams as ConstraintLayout.LayoutParams
        val height = (keyboardHeight + findViewById<View>(R.id.view_text_bg).height
                + findViewById<EditText>(R.id.et_input).height + preHeight) +
                SizeUtils.dp2px(6f)
        params.height = height
        layoutParams = params
        isSetKeyboardHeight = true
    }


    /**
     * Every show starts from empty text on the keyboard tab.
     */
    override fun show() {
        super.show()
        findViewById<EditText>(R.id.et_input).text.clear()
        setSelectedView(0)
        findViewById<EditText>(R.id.et_input).apply {
            isFocusable = true
            isFocusableInTouchMode = true
            postDelayed(ShowKeyboardTask(this), 100)
        }

    }

    /**
     * Redraws every font row, for example after the state the rows show has changed elsewhere.
     */
    fun updateStatus() {
        fontAdapter.notifyDataSetChanged()
    }

    /**
     * A null text becomes empty and the cursor goes to the end. For "abc" the selection is 3, for
     * null it is 0. The inner show() call goes to the no-argument override.
     */
    fun show(text: String? = null) {
        show()
        findViewById<EditText>(R.id.et_input).setText(text ?: "")
        findViewById<EditText>(R.id.et_input).setSelection(text?.length ?: 0)
    }
}
