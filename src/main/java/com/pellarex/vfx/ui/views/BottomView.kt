/*
 * A base panel that inflates its subclass's layout into itself and slides in and out from below.
 * show and hide change isShow only when the state actually changes, so repeated calls are no-ops
 * and do not restart the animation.
 */
package com.pellarex.vfx.ui.views

import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.pellarex.ultrafx.R

abstract class BottomView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * This can change only through show() and hide().
     */
    var isShow = false
        private set

    init {
        // Runs in the base init, before subclass initializers, so getLayoutRes() must
        // returning a constant and not read any subclass state.
        inflate(context, getLayoutRes(), this)
        setBackgroundColor(context.resources.getColor(R.color.colorMainBackground))
    }

    abstract fun getLayoutRes(): Int

    /**
     * Shows by animating translationY from the panel's height to 0, and hides by animating from 0
     * back to the height. For example, a 300px panel moves 300→0 when shown. The view stays
     * VISIBLE after hiding, and a panel with height 0 does not move.
     */
    private fun showBottomViewWithAnimator(isShown: Boolean) {
        visibility = View.VISIBLE

        val h = height.toFloat()
        val endValue = if (isShown) 0f else h
        val startValue = if (isShown) h else 0f
        ObjectAnimator.ofFloat(this, TRANSLATION_Y, startValue, endValue)
            .apply {
                duration =
                    resources.getInteger(android.R.integer.config_shortAnimTime).toLong()
            }
            .start()
    }

    open fun hide() {
        if (isShow) {
            isShow = false
            showBottomViewWithAnimator(isShow)
        }
    }

    open fun show() {
        if (!isShow) {
            isShow = true
            showBottomViewWithAnimator(isShow)
        }
    }
}
