package com.pellarex.vfx.ui.views

import android.content.Context
import android.graphics.PointF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import app.render.PathPoints
import java.util.Stack
import kotlin.math.hypot

/**
 * A transparent touch layer that records strokes; the drawing itself is shown by the GL view
 * under it, from getOpenGLVertexDraw(). Points are stored normalized to the view size (0..1).
 */
class BrushDrawingView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    View(context, attrs, defStyleAttr) {

    companion object {
        /** A touch point is recorded once it is this many pixels from the last recorded one. */
        const val MIN_POINT_DISTANCE = 20f
    }

    private val paths = ArrayList<ArrayList<PointF>>()

    private val redoPaths = Stack<ArrayList<PointF>>()

    private var currentPath: ArrayList<PointF>? = null

    private var pointSize = PointsGLSurfaceView.DEFAULT_POINT_SIZE

    private var listener: BrushViewChangeListener? = null

    fun setBrushViewChangeListener(listener: BrushViewChangeListener) {
        this.listener = listener
    }

    fun updatePointSize(pointSize: Float) {
        this.pointSize = pointSize
    }

    fun hasUndo() = paths.size > 0

    fun hasRedo() = redoPaths.size > 0

    /** The finished strokes and the one being drawn, as (x, y) vertices for the GL view. */
    fun getOpenGLVertexDraw(): FloatArray? {
        val all = ArrayList(paths)
        currentPath?.let { all.add(it) }
        return PathPoints.flattenPoints(all, width, height, pointSize)
    }

    /** Writes a copy of the finished strokes into PathPoints.paths. */
    fun updateKeyPoints() {
        PathPoints.paths = PathPoints.clonePaths(paths)
    }

    fun undo(): Boolean {
        if (paths.isNotEmpty()) {
            redoPaths.push(paths.removeAt(paths.size - 1))
            listener?.onViewRemoved(this)
        }
        return paths.isNotEmpty()
    }

    fun redo(): Boolean {
        if (redoPaths.isNotEmpty()) {
            paths.add(redoPaths.pop())
            listener?.onViewAdd(this)
        }
        return redoPaths.isNotEmpty()
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val point = PointF(event.x / width, event.y / height)
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                // A new stroke drops the strokes that could be redone.
                redoPaths.clear()
                currentPath = arrayListOf(point)
                listener?.onStartDrawing()
                listener?.onDrawing(this)
            }
            MotionEvent.ACTION_MOVE -> {
                currentPath?.let {
                    val last = it[it.size - 1]
                    if (hypot((point.x - last.x) * width, (point.y - last.y) * height) >= MIN_POINT_DISTANCE) {
                        it.add(point)
                        listener?.onDrawing(this)
                    }
                }
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                currentPath?.let {
                    val last = it[it.size - 1]
                    if (last.x != point.x || last.y != point.y) it.add(point)
                    paths.add(it)
                    currentPath = null
                    listener?.onStopDrawing()
                    listener?.onViewAdd(this)
                }
            }
        }
        return true
    }
}
