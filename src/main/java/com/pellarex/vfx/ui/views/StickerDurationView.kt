/*
 * Draws a row of StickerDuration segments across a timeline of totalLength units, where a pixel x
 * maps to x / width * totalLength, and lets the user select and edit one of them. Segments stay in
 * stickerDurations in timeline order; addStickerDuration keeps that order by inserting each one
 * into the gap it fits. Neighbours in that list bound every edit through
 * getLastStickerDurationRangeLast and getNextStickerDurationRangeFirst. onTouchEvent routes by
 * type: SLIDEABLE resizes the selected segment by its handles, and UNSLIDEABLE moves it whole
 * after a long press. A tap that is not a drag selects the touched segment, and every touch down
 * pauses playback through pausePlayInvoke.
 */
package com.pellarex.vfx.ui.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import com.blankj.utilcode.util.SizeUtils
import com.pellarex.ultrafx.R
import app.media.drawableToBitmap
import app.media.getColorCompat

class StickerDurationView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Kept in timeline order, because the neighbour lookups use list position. Add segments
     * through addStickerDuration rather than appending to the list.
     */
    var stickerDurations = ArrayList<StickerDuration>()

    /**
     * Shortest length, in timeline units, that a handle drag leaves the selected segment with.
     */
    val MIN_DURATION = 300

    /**
     * Timeline length that the full view width stands for; also the upper bound for the last
     * segment.
     */
    var totalLength: Int = 0

    /**
     * Selected segment. Assigning it redraws, so its outline and handles follow at once. Touch
     * edits change only this object's range.
     */
    var currentHandlingSticker: StickerDuration? = null
        set(value) {
            field = value
            invalidate()
        }

    /**
     * Called on every touch down in both modes, before any selection or drag starts.
     */
    var pausePlayInvoke: (() -> Unit)? = null

    private val leftDrawable = context.getDrawable(R.drawable.ic_duration_start)!!.drawableToBitmap()

    private val rightDrawable = context.getDrawable(R.drawable.ic_duration_end)!!.drawableToBitmap()

    private val keyFrameSign = context.getDrawable(R.drawable.ic_keyframe)!!.drawableToBitmap()

    private val keyFrameSelectedSign = context.getDrawable(R.drawable.ic_keyframe_selected)!!.drawableToBitmap()

    var paint = Paint()

    var isLeftDraging = false

    var isRightDraging = false

    var strokePaint  = Paint()

    /**
     * Set by a long press on the selected segment in UNSLIDEABLE mode. While it is true, moves
     * shift the segment and the following up is not treated as a tap.
     */
    private var isLongClickModule = false

    /**
     * Down point; onLongPress uses xDown to check that the press started inside the selected
     * segment.
     */
    private var xDown = 0f
    private var yDown = 0f

    /**
     * X at which the last move was applied. It is only updated once the finger has gone more than
     * 4 px, so smaller motions add up instead of being lost.
     */
    private var lastPosition = 0f

    var bitmapPaint = Paint()

    var textPaint = Paint()

    /**
     * Called whenever the selection changes, either by a tap or by adding a segment.
     */
    var changeCurrentHandlingStickerListener : (() -> Unit)? = null

    var type = Type.SLIDEABLE

    /**
     * Fed events only in UNSLIDEABLE mode, so long presses are detected there alone.
     */
    private var gestureDetector = GestureDetector(context, GestureListener())

    init {
        paint.color = context.resources.getColorCompat(R.color.colorDuration)
        paint.style = Paint.Style.FILL
        paint.isDither = true
        paint.isAntiAlias = true

        strokePaint.color = context.resources.getColorCompat(R.color.colorWhite)
        strokePaint.style = Paint.Style.STROKE
        strokePaint.strokeWidth = SizeUtils.dp2px(2f).toFloat()
        strokePaint.isDither = true
        strokePaint.isAntiAlias = true

        bitmapPaint.isDither = true
        bitmapPaint.isAntiAlias = true

        // Being clickable makes the View.onTouchEvent fallback return true, so this view keeps
        // receiving the move and up events after a down.
        isClickable = true
        setLayerType(View.LAYER_TYPE_SOFTWARE, null)
        // Stops multi-touch from being split between children, so this view sees every pointer of
        // a gesture.
        setMotionEventSplittingEnabled(false)

        textPaint.isAntiAlias = true
        textPaint.color = context.resources.getColorCompat(R.color.colorWhite)
        textPaint.style = Paint.Style.FILL
        textPaint.textSize = SizeUtils.dp2px(15f).toFloat()
    }

    /**
     * Changes the fill of every segment from the next draw on; this does not invalidate.
     */
    fun setDurationColor(color: Int) {
        paint.color = color
    }

    // 添加贴纸分割线
    fun addStickerDuration(stickerDuration: StickerDuration): Int {

        // 寻找位置
        val position = if (stickerDurations.size != 0) {
            // Sentinels -1..0 and totalLength+1..totalLength+2 bracket the list, so index i of
            // newList is the gap after it, which is insertion index i of stickerDurations. Example
            // with totalLength 1000 and one segment 100..400: newList is [-1..0, 100..400,
            // 1001..1002]. Then 500..800 fits gap 1 (400 <= 500, 800 < 1001) and goes last, while
            // 10..50 fits gap 0 (0 <= 10, 50 < 100) and goes first.
            val newList: ArrayList<StickerDuration> = arrayListOf()
            // 头尾都放入多余切片
            newList.add(StickerDuration(-1..0, 0, ""))
            newList.addAll(stickerDurations)
            newList.add(
                StickerDuration(
                    totalLength + 1..totalLength + 2,
                    0,
                    ""
                )
            )

            val lastIndex = newList.size

            var pos = -1

            run loop@{
                newList.forEachIndexed { index, sticker ->
                    val before = sticker
                    val after = if (index == lastIndex - 1) totalLength else newList[index + 1].range.first
                    // A gap fits when the new start is at or after the previous end and the new
                    // end is strictly before the next start. Touching the previous segment is
                    // allowed, but touching the next is not. A range overlapping any segment fits
                    // no gap, and pos stays -1.
                    if (before.range.last <= stickerDuration.range.first && stickerDuration.range.last < after) {
                        pos = index
                        return@loop
                    }
                }
            }

            pos
        } else {
            // On an empty list the segment is accepted with no range check.
            0
        }

        // A result of -1 means no gap fits: nothing is added or selected, and the caller gets -1.
        // Otherwise the new segment is selected and the listener fires before it is inserted.
        if (position != -1) {
            currentHandlingSticker = stickerDuration
            changeCurrentHandlingStickerListener?.invoke()
            stickerDurations.add(position, stickerDuration)
        }

        invalidate()
        return position
    }

    private fun rangeTouchEvent(event: MotionEvent?): Boolean {

        when(event?.action) {
            MotionEvent.ACTION_DOWN -> {
                // A down on a handle of the selected segment starts a resize and stops the parent
                // from intercepting. A down anywhere else lets the parent take the gesture.
                if (currentHandlingSticker?.isInLeftIndicator(event!!.x.toInt()) == true) {
                    isLeftDraging = true
                    requestDisallowInterceptTouchEvent(true)
                } else if (currentHandlingSticker?.isInRightIndicator(event!!.x.toInt()) == true) {
                    isRightDraging = true
                    requestDisallowInterceptTouchEvent(true)
                } else {
                    requestDisallowInterceptTouchEvent(false)
                }
                pausePlayInvoke?.invoke()
            }

            MotionEvent.ACTION_UP -> {
                // An UP that ends a handle drag only clears the drag; it selects nothing.
                val isPreRangeChange = isLeftDraging || isRightDraging
                isLeftDraging = false
                isRightDraging = false
                if (!isPreRangeChange) {
                    clickDuration(event)
                }
            }

            // Cancel ends a resize without selecting anything.
            MotionEvent.ACTION_CANCEL -> {
                isLeftDraging = false
                isRightDraging = false
            }

            MotionEvent.ACTION_MOVE -> {
                if (isLeftDraging) {
                    // 向前移动不能超过第一个
                    // adjust xLeft
                    val currentHandleValue = currentHandlingSticker?.range?.last ?: return super.onTouchEvent(event)
                    // position for left indicator icon
                    val position = (event!!.x / width * totalLength).toInt()

                    // The new start is clamped between the previous segment's end and end -
                    // MIN_DURATION. Example: width 1000 px, totalLength 10000, range 4000..6000,
                    // previous segment ends at 3000. Then x 200 gives 2000, so start 3000; x 580
                    // gives 5800, so start 5700; x 450 gives start 4500.
                    if (position >= currentHandleValue - MIN_DURATION) {
                        currentHandlingSticker?.range = (currentHandlingSticker?.range?.last!! - MIN_DURATION)..currentHandlingSticker?.range?.last!!
                    } else if (position <= getLastStickerDurationRangeLast()) {
                        currentHandlingSticker?.range = getLastStickerDurationRangeLast()..currentHandlingSticker?.range?.last!!
                    } else {
                        currentHandlingSticker?.range = position..currentHandlingSticker?.range?.last!!
                    }


                    invalidate()
                } else if (isRightDraging) {
                    // 右边不可以超过最后一个
                    // adjust xRight
                    val currentFirstValue = currentHandlingSticker?.range?.first ?: return super.onTouchEvent(event)
                    val position = (event!!.x / width * totalLength).toInt()
                    // The new end is clamped between start + MIN_DURATION and the next segment's
                    // start, or totalLength when the selected segment is last.
                    if (position <= currentHandlingSticker?.range?.first!! + MIN_DURATION) {
                        currentHandlingSticker?.range = currentFirstValue.. currentFirstValue + MIN_DURATION
                    } else if (position >= getNextStickerDurationRangeFirst()) {
                        currentHandlingSticker?.range = currentFirstValue..getNextStickerDurationRangeFirst()
                    } else {
                        currentHandlingSticker?.range = currentFirstValue..position
                    }
                    invalidate()
                }
            }
        }

        // The result comes from View.onTouchEvent, which is true for this clickable view, so the
        // rest of the gesture keeps arriving.
        return super.onTouchEvent(event)
    }

    private fun musicTouchEvent(event: MotionEvent?): Boolean {
        // The detector sees each event before the switch, so a long press can set
        // isLongClickModule while the finger is still down.
        gestureDetector.onTouchEvent(event)
        when(event?.action) {
            MotionEvent.ACTION_DOWN -> {
                xDown = event!!.x
                yDown = event.y
                pausePlayInvoke?.invoke()
                lastPosition = xDown
            }

            MotionEvent.ACTION_UP -> {
                // An up after a long-press move ends the move without selecting, while a plain up
                // selects the segment under the finger. Either way, the parent may intercept
                // again.
                if (isLongClickModule) {
                    isLongClickModule = false
                } else {
                    clickDuration(event)
                }
                requestDisallowInterceptTouchEvent(false)
            }

            MotionEvent.ACTION_CANCEL -> {
                isLongClickModule = false
            }

            MotionEvent.ACTION_MOVE -> {
                if (isLongClickModule) {
                    // Returns early when nothing is selected.
                    currentHandlingSticker?.range?.last ?: return super.onTouchEvent(event)
                    currentHandlingSticker?.range?.first ?: return super.onTouchEvent(event)

                    // 用户选择了移动中心线
                    if (lastPosition - event!!.x > 4) {
                        // 向左
                        val moveDistance = ((lastPosition - event.x) / width * totalLength).toInt()

                        // The pixel distance is scaled to timeline units and truncated, then both
                        // ends shift by it, which keeps the length. The start is clamped at the
                        // previous segment's end, where the range is placed with its length
                        // unchanged.
                        val moveTargetFirst = currentHandlingSticker!!.range.first - moveDistance
                        val moveTargetLast = currentHandlingSticker!!.range.last - (currentHandlingSticker!!.range.first - moveTargetFirst)

                        when {
                            moveTargetFirst >= currentHandlingSticker!!.range.last - MIN_DURATION -> currentHandlingSticker!!.range = (currentHandlingSticker!!.range.last - MIN_DURATION)..(currentHandlingSticker!!.range.last - (currentHandlingSticker!!.range.first - (currentHandlingSticker!!.range.last - MIN_DURATION)))
                            moveTargetFirst <= getLastStickerDurationRangeLast() -> {
                                currentHandlingSticker!!.range = getLastStickerDurationRangeLast()..(getLastStickerDurationRangeLast() + (currentHandlingSticker!!.range.last - currentHandlingSticker!!.range.first))
                            }
                            else -> currentHandlingSticker!!.range = moveTargetFirst..moveTargetLast
                        }
                        lastPosition = event.x
                    } else if (event.x - lastPosition > 4) {
                        // 向右
                        val moveDistance = ((event.x - lastPosition) / width * totalLength).toInt()

                        // Example: width 1000 px, totalLength 10000, range 2000..3000, finger
                        // moves 10 px right. moveDistance is 100 and the target is 2100..3100. If
                        // the next segment starts at 3050, the range becomes 2050..3050, keeping
                        // length 1000.
                        val moveTargetFirst = currentHandlingSticker!!.range.first + moveDistance
                        val moveTargetLast = currentHandlingSticker!!.range.last + moveDistance
                        when {
                            moveTargetLast <= currentHandlingSticker!!.range.first + MIN_DURATION -> {
                                currentHandlingSticker!!.range = (currentHandlingSticker!!.range.first + ((currentHandlingSticker!!.range.first + MIN_DURATION) - currentHandlingSticker!!.range.last))..(currentHandlingSticker!!.range.first + MIN_DURATION) }

                            moveTargetLast >= getNextStickerDurationRangeFirst() -> {
                                currentHandlingSticker!!.range = (getNextStickerDurationRangeFirst() - (moveTargetLast - moveTargetFirst))..getNextStickerDurationRangeFirst()
                            }
                            else -> {
                                currentHandlingSticker!!.range = moveTargetFirst..moveTargetLast
                            }
                        }
                        lastPosition = event.x
                    }
                    invalidate()
                }
            }
        }

        return super.onTouchEvent(event)
    }


    override fun onTouchEvent(event: MotionEvent?): Boolean {
        // A second pointer lifting is reported as not handled and never reaches the mode handlers.
        if (event?.action == MotionEvent.ACTION_POINTER_2_UP) return false
        when(type) {
            Type.SLIDEABLE -> {
                return rangeTouchEvent(event)
            }

            Type.UNSLIDEABLE -> {
                return musicTouchEvent(event)
            }
        }
    }

    /**
     * Selects the first segment whose containX accepts the pixel x. A tap on no segment keeps the
     * current selection. Needs a non-null event.
     */
    fun clickDuration(event: MotionEvent?) {
        val x = event!!.x
        for (stickerDuration in stickerDurations) {
            if (stickerDuration.containX(x.toInt())) {
                currentHandlingSticker = stickerDuration
                changeCurrentHandlingStickerListener?.invoke()
                invalidate()
                break
            }
        }
    }



    /**
     * Segments are drawn after the children, so they appear on top of them.
     */
    override fun dispatchDraw(canvas: Canvas) {
        super.dispatchDraw(canvas)
        drawStickerDuration(canvas)
    }

    // draw all sticker durations, then the handles and key frames of the selected one
    private fun drawStickerDuration(canvas: Canvas) {
        stickerDurations.forEach {
            it.draw(canvas, paint)
            it.drawIcon(canvas, bitmapPaint)
            it.drawText(canvas, textPaint)
        }
        // The selected outline, handles and key frames are drawn after all segments, so no other
        // segment covers them.
        currentHandlingSticker?.drawSelected(canvas, strokePaint, bitmapPaint, leftDrawable, rightDrawable)
        currentHandlingSticker?.drawKeyFrame(canvas, bitmapPaint, keyFrameSign, keyFrameSelectedSign)
    }

    inner class GestureListener: GestureDetector.SimpleOnGestureListener() {

        override fun onLongPress(e: MotionEvent) {
            super.onLongPress(e)
            // Move mode starts only when the press began inside the selected segment. It gives a
            // 100 ms vibration, with amplitude 10 on API 26 and later, and stops the parent from
            // intercepting so the moves reach this view.
            if (!isLongClickModule && currentHandlingSticker?.isInStickerDuration(xDown.toInt()) == true) {
                isLongClickModule = true
                if (isLongClickModule) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        val effect = VibrationEffect.createOneShot(100, 10)
                        val vibrator = context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
                        vibrator.vibrate(effect)
                    } else {
                        val vibrator = context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
                        //震动100毫秒
                        vibrator.vibrate(100)
                    }
                    requestDisallowInterceptTouchEvent(true)
                }
            }
        }
    }

    /**
     * End of the segment before the selected one in list order. Returns 0 when the selected one is
     * first, is not in the list, or nothing is selected. This is the lower bound for left-handle
     * drags and moves.
     */
    fun getLastStickerDurationRangeLast(): Int {
        currentHandlingSticker?.let {
            val index = stickerDurations.indexOf(it)
            val lastStickerDuration = stickerDurations.getOrNull(index - 1)
            return if (lastStickerDuration != null && index - 1 >= 0) {
                lastStickerDuration.range.last
            } else 0
        }
        return 0
    }

    /**
     * Start of the segment after the selected one in list order, or totalLength when there is no
     * next segment or nothing is selected. This is the upper bound for right-handle drags and
     * moves.
     */
    fun getNextStickerDurationRangeFirst(): Int {
        currentHandlingSticker?.let {
            val index = stickerDurations.indexOf(it)
            val nextStickerDuration = stickerDurations.getOrNull(index + 1)
            return if (nextStickerDuration != null) {
               nextStickerDuration.range.first
            } else {
                totalLength
            }
        }
        return totalLength
    }

    /**
     * SLIDEABLE resizes the selected segment by its handles; UNSLIDEABLE moves it whole after a
     * long press.
     */
    enum class Type {
        SLIDEABLE, UNSLIDEABLE
    }

}
