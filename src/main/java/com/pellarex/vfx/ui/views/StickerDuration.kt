/*
 * Holds one sticker's time span on a timeline track, and draws and hit-tests it on a canvas by
 * converting between time and pixels. A time maps to x as time * width / duration +
 * indicatorWidth, which leaves one handle width free at each side of the track. Only draw sets
 * width, so draw must run before the other drawing and hit-test methods give real positions.
 * Keyframe markers are kept as pixel positions, and a selected index is shared by the hit tests,
 * the move method and drawKeyFrame. The companion builds an instance from a saved draft, restoring
 * its icon, name, keyframes and font.
 */
package com.pellarex.vfx.ui.views

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Typeface

import com.blankj.utilcode.util.SizeUtils
import com.pellarex.ultrafx.R
import com.pellarex.vfx.common.CommonApplication
import com.pellarex.vfx.models.StickerDurationDraftModel

import com.pellarex.vfx.common.CommonApplication.Companion.context

import kotlin.math.abs

/**
 * The constructor values seed mutable properties, so range, duration and stickerId can all be
 * replaced later, but only a new range is reported.
 */
class StickerDuration(range: IntRange, duration: Int, stickerId: String) {
        // Replacing the range notifies the listener with this sticker's id
        var range = range
                set(value) {
                    // The listener fires on every assignment, even when the new range equals the
                    // old one, and it receives the current stickerId property.
                    field = value
                    val listener = rangeChangeListener
                    if (listener != null) {
                        listener(stickerId, value)
                    }
                }
        var duration: Int = duration
        var stickerId: String = stickerId

        var rangeChangeListener: ((String, IntRange) -> Unit)? = null
        /**
         * Corner radius of the body drawn by draw.
         */
        private val radius = SizeUtils.dp2px(6f).toFloat()

        /**
         * Handles and the effect icon are this tall, and addEffectIcon scales icons to a square of
         * this size.
         */
        private val indicatorHeight =
            context.resources.getDimensionPixelSize(R.dimen.indicator_height)
        /**
         * Width of each handle, which is also kept as an empty margin at both ends of the track.
         */
        private val indicatorWidth =
            context.resources.getDimensionPixelSize(R.dimen.indicator_width)

         /**
          * Track width in pixels without the two handle margins; it is zero until draw runs and is
          * recomputed on every draw.
          */
         var width = 0
         /**
          * Vertical offset that centers the handles, written by drawSelected.
          */
         var indicatorMarginTop = 0F

        /**
         * Keyframe markers as x positions in canvas pixels, not as times; they are drawn at these
         * x values.
         */
        val keyframes = arrayListOf<Float>()
        private val keyframePadding = SizeUtils.dp2px(3f)
        /**
         * Marker width, taken from the keyframe bitmap in drawKeyFrame; while it is 0, the
         * proximity tests (distance under half of it) never match.
         */
        var keyframeWidth = 0
        /**
         * Selected position in keyframes, or -1 after atKeyFrame finds nothing; drawKeyFrame draws
         * that entry with the selected bitmap.
         */
        private var index = 0
        var drawIndicator = true
        var icon: Bitmap? = null
        var text: String? = null
        private var typeface: Typeface? = null
        var iconPath: String? = null

        companion object {
            fun createStickerDurationFromDraft(draft: StickerDurationDraftModel): StickerDuration {
                // The draft's uniqueId becomes stickerId, and the icon, keyframes, name and font
                // are restored only when present.
                val stickerDuration = StickerDuration(draft.range, draft.duration, draft.uniqueId)
                draft.bitmapPath?.let {
                    stickerDuration.addEffectIcon(it)
                }
                // Stored positions are appended as they are, in the same pixel units that
                // addKeyFrameSign produces.
                draft.keyFrameSignPositionList?.forEach {
                    it.toFloat().let {
                        stickerDuration.keyframes.add(it)
                    }
                }
                draft.effectName?.let {
                    stickerDuration.addEffectName(it)
                }
                draft.fontName?.let {
                    var typeface: Typeface? = null
                    val assets = CommonApplication.context.assets
                    try {
                        // Fonts are looked up in the assets fonts folder; if loading throws,
                        // typeface stays null and drawText keeps the paint's own typeface.
                        typeface = Typeface.createFromAsset(assets, "fonts/" + it)
                    } catch (e: Exception) {
                    }
                    stickerDuration.typeface = typeface
                }
                return stickerDuration
            }
        }

        fun addEffectIcon(path: String) {
            // The path is kept even when decoding below fails.
            this.iconPath = path
            icon = try {
                // decodeFile yields null for an unreadable file, and any exception while decoding
                // or scaling leaves icon null instead of propagating.
                val onlineBitmap = BitmapFactory.decodeFile(path)
                Bitmap.createScaledBitmap(onlineBitmap, indicatorHeight, indicatorHeight, false)
            } catch (e: Exception) {
                null
            }
        }

        fun addEffectName(name: String) {
            this.text = name
        }

        fun addText(text: String?, typeface: Typeface?) {
            this.text = text
            this.typeface = typeface
        }

        // Maps the x position to a time and checks it against the range
        fun containX(x: Int?): Boolean {
            return if (x == null) false else {
                // With indicatorWidth 20, width 1000 and duration 10000, x = 520 gives (500 /
                // 1000) * 10000 = 5000, so the sticker contains x when 5000 is in range.
                range.contains(((x - indicatorWidth).toFloat() / width * duration).toInt())
            }
        }

        /**
         * The parameters shadow the properties, so markers are judged against the range and
         * duration passed in, and nothing is removed while one marker or none remains.
         */
        fun deleteKeyFrameSign(range: IntRange, duration: Int) {
            if (keyframeSize() <= 1) return
            // Markers are placed this far right of the scaled position, so this offset is
            // subtracted before converting back to a time.
            val offset = (indicatorWidth - SizeUtils.dp2px(4f)) / 2f
            // Walking backwards keeps removeAt from shifting entries that have not been visited
            // yet.
            for (index in keyframes.size - 1 downTo 0) {
                // With offset 8, width 1000 and duration 10000, a marker at 508 gives 5000; it is
                // dropped when outside range, and both ends of range are kept.
                val keyframeTime = ((keyframes[index] - offset) / width * duration).toInt()
                if (keyframeTime > range.last || keyframeTime < range.first) {
                    keyframes.removeAt(index)

                }
            }
        }

        /**
         * x is a fraction of the track width and is mapped to pixels the same way as in
         * addKeyFrameSign.
         */
        fun updateKeyFrameSignPosition(x: Float) {
            val offset = (indicatorWidth - SizeUtils.dp2px(4f)) / 2f
            val target = offset + x * width
            // The last marker within half a marker width of the target becomes selected; if none
            // is that close, the earlier selection is the one moved.
            keyframes.forEachIndexed { index, frame ->
                if (abs(target - frame) < keyframeWidth / 2f)
                    this.index = index
            }
            keyframes[this.index] = target
        }

        /**
         * A marker is added and selected only if no existing one lies within half a marker width
         * of the target; otherwise nothing changes, the selection included. With width 1000 and
         * offset 8, x = 0.25 gives 258.
         */
        fun addKeyFrameSign(x: Float) {
            val offset = (indicatorWidth - SizeUtils.dp2px(4f)) / 2f
            val target = offset + x * width
            var isNeedAdd = true
            keyframes.forEach { frame ->
                if (abs(target - frame) < keyframeWidth / 2f) {
                    isNeedAdd = false
                }
            }
            if (isNeedAdd) {
                keyframes.add(target)
                index = keyframes.size - 1
            }
        }

        /**
         * Selects the first marker within half a marker width of the target and returns true;
         * otherwise it clears the selection to -1.
         */
        fun atKeyFrame(x: Float): Boolean {
            val target = (indicatorWidth - SizeUtils.dp2px(4f)) / 2f + x * width
            keyframes.forEachIndexed { index, frame ->
                if (abs(target - frame) < keyframeWidth / 2f) {
                    this.index = index
                    return true
                }
            }
            this.index = -1
            return false
        }

        fun keyframeSize(): Int = keyframes.size

        var maxLength = Int.MAX_VALUE


        /**
         * This also fixes width for all later calls. A canvas 1040 wide with indicatorWidth 20
         * gives width 1000, so range 2000..6000 of duration 10000 is drawn at x = 220 and is 400
         * wide.
         */
        fun draw(canvas: Canvas?, paint: Paint) {
            canvas ?: return
            // save and restore undo the translation, so later draws start from the canvas origin.
            canvas.save()
            width = canvas.width - indicatorWidth * 2

            val end = range.last
            val start = range.first
            canvas.translate(((start * width).toFloat() / duration + indicatorWidth), 0f)

            canvas.drawRoundRect(
                0f, 0f, ((end - start) * width).toFloat() / duration, canvas.height.toFloat(), radius, radius, paint
            )
            canvas.restore()
        }

        /**
         * When drawIndicator is set, draws the two handle bitmaps just outside the body, then an
         * outline over the body, in coordinates moved to the range start as in draw.
         */
        fun drawSelected(
            canvas: Canvas?,
            strokePaint: Paint,
            bitmapPaint: Paint,
            leftBitmap: Bitmap,
            rightBitmap: Bitmap,
        ) {
            canvas ?: return
            canvas.save()
            val offsetRight = ((range.last - range.first) * width).toFloat() / duration
            // This centers the handles, so a 40 px canvas with indicatorHeight 24 gives 8.
            indicatorMarginTop = (canvas.height - indicatorHeight) / 2f
            canvas.translate(((range.first * width).toFloat() / duration + indicatorWidth), 0f)

            if (drawIndicator) {
                // The left handle fills the indicatorWidth just left of the body.
                canvas.drawBitmap(
                    leftBitmap,
                    Rect(0, 0, leftBitmap.width, leftBitmap.height),
                    RectF(
                        -indicatorWidth.toFloat(),
                        indicatorMarginTop, 0f, indicatorMarginTop + indicatorHeight
                    ), bitmapPaint,
                )
                // The right handle starts one pixel inside the body end, at offsetRight - 1.
                canvas.drawBitmap(
                    rightBitmap,
                    Rect(0, 0, leftBitmap.width, leftBitmap.height),
                    RectF(
                        offsetRight - 1,
                        indicatorMarginTop, offsetRight + indicatorWidth, indicatorMarginTop + indicatorHeight
                    ), bitmapPaint,
                )

            }
            // The top, bottom and right edges are inset by half the stroke width so that the
            // stroke, which straddles the path, stays inside the canvas height and the body span.
            canvas.drawRect(
                0f,
                strokePaint.strokeWidth / 2,
                offsetRight - strokePaint.strokeWidth / 2,
                canvas.height - strokePaint.strokeWidth / 2,
                strokePaint
            )
            canvas.restore()
        }

        /**
         * Draws the sticker name inside the body, clipped so that it stops 2 * spacing short of
         * the body end.
         */
        fun drawText(canvas: Canvas?, paint: Paint) {
            canvas?.save()
            val spacing = SizeUtils.dp2px(4f)
            val offset = indicatorWidth + spacing
            val start = (range.first * width).toFloat() / duration
            // The caller's typeface is saved here and put back at the end, so the shared paint is
            // left as it was.
            val paintTypeface = paint.typeface
            typeface?.let {
                paint.typeface = it
            }
            text?.let {
                if (canvas != null) {
                    // With height 40, textSize 20 and spacing 8, center is 10 and the baseline y
                    // is 40 - 10 - 8 = 22.
                    val center = (canvas.height - paint.textSize) / 2
                    canvas.clipRect(
                        start.toInt() + offset, 0,
                        ((range.last * width).toFloat() / duration - spacing * 2).toInt() + offset, canvas.height
                    )
                    canvas.drawText(
                        it,
                        offset + start,
                        canvas.height - center - spacing, paint)
                }
            }
            paint.typeface = paintTypeface
            canvas?.restore()
        }

        /**
         * Draws the effect icon 2dp after the handle at the body's left edge, vertically centered
         * and clipped 4dp before the body end; nothing is drawn when icon is null.
         */
        fun drawIcon(canvas: Canvas?, bitmapPaint: Paint) {
            canvas?.save()
            val margin = SizeUtils.dp2px(2f)
            val offset = margin + indicatorWidth
            val start = (range.first * width).toFloat() / duration
            icon?.let {
                val textMarginTop = if (canvas != null) (canvas.height - it.height).toFloat() / 2f else 0f
                canvas?.clipRect(
                    start.toInt()  + offset, 0,
                    ((range.last * width).toFloat() / duration - SizeUtils.dp2px(4f)).toInt()  + offset, canvas.height
                )
                canvas?.drawBitmap(it, Rect(0, 0, it.width, it.height),
                    RectF(
                        start  + offset,
                        textMarginTop, start  + offset + it.width, textMarginTop + it.height
                    ), bitmapPaint
                )
            }
            canvas?.restore()
        }

        fun drawKeyFrame(
            canvas: Canvas?,
            bitmapPaint: Paint,
            keyframe: Bitmap,
            selected: Bitmap
        ) {
            // Nothing is drawn while fewer than two markers exist, so keyframeWidth stays unset
            // until then.
            if (keyframeSize() < 2) return
            canvas?.save()
            // Recorded here for the hit tests, which compare distances against half of it.
            keyframeWidth = keyframe.width
            val height = keyframe.height.toFloat()
            val svgBound = Rect(0, 0, keyframe.width, keyframe.height)

            val offset = SizeUtils.dp2px(2f) + indicatorWidth
            val start = (range.first * width).toFloat() / duration
            val end = (range.last * width).toFloat() / duration - SizeUtils.dp2px(4f)
            // Markers outside the body are clipped away, not removed.
            canvas?.clipRect(
                start.toInt() + offset, 0,
                end.toInt() + offset, canvas.height
            )

            keyframes.forEachIndexed { index, f ->
                canvas?.drawBitmap(
                    if (index == this.index) selected else keyframe,
                    svgBound, RectF(f, 0f, f + keyframe.width, height), bitmapPaint
                )
            }
            canvas?.restore()
        }

        /**
         * The left handle spans the indicatorWidth pixels from the body's scaled start, where
         * drawSelected draws it, with both ends inclusive.
         */
        fun isInLeftIndicator(x: Int?): Boolean {
            val start = (range.first * width).toFloat() / duration
            x ?: return false
            return IntRange(start.toInt(), (start + indicatorWidth).toInt()).contains(x)
        }

        fun isInRightIndicator(x: Int?): Boolean {
            x ?: return false
            val end = range.last
            val start = range.first
            val span = ((end - start) * width).toFloat() / duration
            val offset = (start * width).toFloat() / duration
            // The right handle begins right after the body end, which lies indicatorWidth past the
            // body's scaled end.
            val rightIndicatorStart = offset + span + indicatorWidth
            return IntRange(rightIndicatorStart.toInt(), (rightIndicatorStart + indicatorWidth).toInt()).contains(x)
        }

        fun isInStickerDuration(x: Int?): Boolean {
            x ?: return false
            val end = range.last
            val start = range.first
            val offset = (start * width).toFloat() / duration + indicatorWidth
            val span = ((end - start) * width).toFloat() / duration
            val next = span + offset
            // The body is drawn after the left handle, so the test is shifted by indicatorWidth,
            // as in containX.
            return IntRange(offset.toInt(), next.toInt()).contains(x)
        }
    }
