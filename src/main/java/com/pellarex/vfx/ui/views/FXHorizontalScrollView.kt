/*
 * Horizontal scroll view that reports scroll changes unless videoIsAutoPlaying is set. Each finger
 * press clears that flag and calls pauseInvoke. Both callbacks are optional and are skipped when
 * null.
 */
package com.pellarex.vfx.ui.views

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.HorizontalScrollView

class FXHorizontalScrollView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    HorizontalScrollView(context, attrs, defStyleAttr) {
    var scrollChangedListener: (() -> Unit)? = null
    var pauseInvoke: (() -> Unit)? = null

    /**
     * 视频自动播放时为 true，此时滚动不回调 scrollChangedListener；按下时重置为 false
     */
    var videoIsAutoPlaying = false

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)
        if (!videoIsAutoPlaying) {
            scrollChangedListener?.invoke()
        }
    }

    override fun onTouchEvent(ev: MotionEvent?): Boolean {
        // The -1 fallback stops a null event from counting as a press, and super still handles
        // every event so scrolling keeps working.
        if ((ev?.action ?: -1) == MotionEvent.ACTION_DOWN) {
            videoIsAutoPlaying = false
            pauseInvoke?.invoke()
        }
        return super.onTouchEvent(ev)
    }
}
