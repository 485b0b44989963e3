/*
 * Lets the user drag the control points of several paths, each point stored as a fraction of the
 * view's width and height. A press grabs the first point found within DIFF_PIXEL. Moves rewrite
 * that point in place. A release records a snapshot for undo. Every change is pushed to the
 * listener. Undo falls back to the paths given to initKeyPoints once no snapshots remain.
 */
package com.pellarex.vfx.ui.views

import android.content.Context
import android.graphics.PointF
import android.util.AttributeSet
import android.util.Log
import android.view.MotionEvent
import android.view.View
import app.render.PathPoints
import java.util.Stack
import kotlin.math.sqrt

class BrushEditView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    View(context, attrs, defStyleAttr) {

    /**
     * Snapshots taken after each finished drag; the top matches the points on screen.
     */
    private val undoPaths = Stack<ArrayList<ArrayList<PointF>>>()

    /**
     * Snapshots popped by undo and replayed by redo; any new drag empties it.
     */
    private val redoPaths = Stack<ArrayList<ArrayList<PointF>>>()

    fun hasUndo() = undoPaths.size > 0

    fun hasRedo() = redoPaths.size > 0

    companion object {
        /**
         * Touch radius in pixels for grabbing a key point.
         */
        val DIFF_PIXEL: Int = 100
    }

    /**
     * Working lists, edited in place while dragging and replaced by fresh clones on init, undo and
     * redo.
     */
    var currentKeyPoints = ArrayList<ArrayList<PointF>>()

    private var originKeyPoints: ArrayList<ArrayList<PointF>> = ArrayList()

    /**
     * The point object inside currentKeyPoints being dragged, or null when no drag is active.
     */
    var currentDragPointF: PointF? = null

    var listener: BrushEditViewKeyPointUpdateListener? = null

    /**
     * Edits a copy made by PathPoints.clonePaths and keeps the given list as the baseline for
     * undo.
     */
    fun initKeyPoints(originKeyPoints: ArrayList<ArrayList<PointF>>) {
        this.originKeyPoints = originKeyPoints
        currentKeyPoints = PathPoints.clonePaths(originKeyPoints)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Sends the points once the size is known, because their pixel positions depend on width
        // and height.
        listener?.update(currentKeyPoints)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        Log.e("BrushEditView0", "OnTouchEvent")
        val point = PointF(event.x, event.y)
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                touchDown(point)
            }
            MotionEvent.ACTION_MOVE -> {
                Log.e("BrushEditView1", "OnTouchEventMove")
                touchMove(point)
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                touchUp(point)
            }
        }
        return true
    }

    fun touchDown(point: PointF) {
        // Scans paths from last to first and stops at the first point in range, so later paths win
        // overlaps. Example: on a 1000 by 500 view, point (0.2, 0.4) sits at (200, 200); a touch
        // at (260, 280) is sqrt(3600 + 6400) = 100 px away and is grabbed.
        search@ for (index in currentKeyPoints.size - 1 downTo 0) {
            val keyPoints = currentKeyPoints[index]
            for (keyPoint in keyPoints) {
                val distance = sqrt(
                    ((keyPoint.x * width - point.x) * (keyPoint.x * width - point.x)).toDouble()
                            + (keyPoint.y * height - point.y) * (keyPoint.y * height - point.y)
                )
                if (distance <= DIFF_PIXEL) {
                    currentDragPointF = keyPoint
                    updateKeyPoint(point)
                    break@search
                }

            }
        }
    }

    /**
     * Only a release that ends a drag records an undo step; a tap that grabbed nothing leaves the
     * history unchanged.
     */
    fun touchUp(point: PointF) {
        if (currentDragPointF != null) {
            updateKeyPoint(point)
            val clone = PathPoints.clonePaths(currentKeyPoints)
            // A new snapshot drops the steps that could be redone.
            undoPaths.push(clone)
            redoPaths.clear()
            listener?.onViewAdded(this)
        }
        currentDragPointF = null
    }


    fun touchMove(point: PointF) {
        if (currentDragPointF != null) {
            updateKeyPoint(point)
        }
        invalidate()
    }

    /**
     * 更新拖动中的控制点位置
     */
    fun updateKeyPoint(point: PointF) {
        // Converts pixels back to fractions: a touch at (500, 250) on a 1000 by 500 view stores
        // (0.5, 0.5). The point is changed in place, so currentKeyPoints updates without
        // reassignment.
        this.currentDragPointF?.let {
            it.x = point.x / width
        }
        this.currentDragPointF?.let {
            it.y = point.y / height
        }
        Log.e("BrushEditView3", point.x.toString() + "  " + point.y.toString())

        listener?.update(currentKeyPoints)
    }

    /**
     * 保存到helper中
     */
    fun saveKeyPointsToHelper() {
        PathPoints.paths = this.currentKeyPoints.clone() as ArrayList<ArrayList<PointF>>
    }

    /**
     * Moves the latest snapshot to redo and shows the one below it, or the original paths when
     * none remain; returns whether more undo steps exist.
     */
    fun undo(): Boolean {
        if (undoPaths.isNotEmpty()) {
            redoPaths.push(undoPaths.pop())
            if (undoPaths.isNotEmpty()) {
                currentKeyPoints = PathPoints.clonePaths(undoPaths.peek())
            } else {
                currentKeyPoints = PathPoints.clonePaths(originKeyPoints)
            }
        }
        listener?.onViewRemoved(this)
        return undoPaths.isNotEmpty()
    }

    /**
     * Reapplies the most recently undone snapshot and returns whether more redo steps remain; the
     * listener is notified even when nothing was redone.
     */
    fun redo(): Boolean {
        if (redoPaths.isNotEmpty()) {
            undoPaths.push(redoPaths.pop())
            currentKeyPoints = PathPoints.clonePaths(undoPaths.peek())
            invalidate()
        }
        listener?.onViewAdded(this)
        return redoPaths.isNotEmpty()
    }
}
