/*
 * Produces vertex data for sets of point lines that change between key frames. buildVertices picks
 * or linearly blends the key frame point lists for the frame time and stores them in pointLists.
 * It then passes them to PathPoints.flattenPoints with the viewport size, point size and a fresh
 * rectangle, and that rectangle then becomes bounds.
 */
package app.vfx.render

import android.graphics.Bitmap
import android.graphics.PointF
import android.graphics.RectF
import app.render.GlUtil
import app.render.PathPoints
import app.render2.ScreenProjection
import com.pellarex.vfx.ui.views.ColorSize
import java.nio.FloatBuffer

data class PointLineRenderModel(
        override val uniqueId: String,
        var position: FloatArray,
        val keyFrames: ArrayList<PointLineKeyFrame>,
        var rotation: Int,
        var scale: Float,
        override var range: ClosedRange<Float>,
        var bitmap: Bitmap,
        var colorSize: ColorSize
) : RenderModel {
    var vertexCoords = FloatArray(12)
    /**
     * Point lists from the latest build; when no blending happens, this is the key frame's own
     * list, not a copy.
     */
    var pointLists : ArrayList<ArrayList<PointF>> = ArrayList()
    /**
     * Starts inverted, with left and top above right and bottom, until a build replaces it.
     */
    var bounds : RectF = RectF(100_000F, 1_000_000F, -100F, -100F)
    override fun buildVertices(orthoCube: ScreenProjection, frameTime: Int): FloatBuffer {
        return try {
            val viewPortHeight = orthoCube.viewport.height()
            val viewPortWidth = orthoCube.viewport.width()
            val frameBounds = RectF(100_000F, 1_000_000F, -100F, -100F)
            var coords: ArrayList<ArrayList<PointF>> = ArrayList()
            val keyFramesCount = keyFrames.size
            if (keyFramesCount == 1) {
                coords = keyFrames[0].pointKeyPoints
            } else {
                // walk from the last key frame back to the first one the frame time has reached
                run loop@{
                    // Key frames later than the frame time overwrite coords as the walk goes back,
                    // so a time before every key frame ends with the first key frame's points. The
                    // first frame reached is used as is when it is the last, and otherwise blended
                    // toward the frame after it.
                    keyFrames.reversed().forEachIndexed { index, frame ->
                        if (frameTime < frame.frameTime) {
                            coords = frame.pointKeyPoints
                        } else {
                            coords = if (index == 0) {
                                frame.pointKeyPoints
                            } else {
                                interpolatePoints(frame, keyFrames.get(keyFramesCount - index), frameTime)
                            }
                            return@loop
                        }
                    }
                }
            }
            pointLists = coords
            val pointsArray = PathPoints.flattenPoints(pointLists, viewPortWidth, viewPortHeight, colorSize.pointSize, frameBounds)
            bounds = frameBounds
            GlUtil.fillBuffer(pointsArray)
        } catch (e: Exception) {
            // Failure returns vertexCoords, which this class never writes.
            GlUtil.fillBuffer(vertexCoords)
        }
    }

    override fun equals(other: Any?): Boolean {
        return (other as? RenderModel)?.uniqueId == uniqueId
    }

    override fun hashCode(): Int {
        return 31 * 17 + uniqueId.hashCode()
    }

    /**
     * Moves each point linearly toward the point at the same line and index in the next frame, so
     * start (0,0) and target (10,20) at fraction 0.25 give (2.5,5). The next frame needs at least
     * as many lines and points, and any extra points there are ignored.
     */
    fun interpolatePoints(initialFrame: PointLineKeyFrame, nextKeyFrame: PointLineKeyFrame, frameTime: Int): ArrayList<ArrayList<PointF>> {
        val newPointList = ArrayList<ArrayList<PointF>>()
        val startTime = initialFrame.frameTime
        val endTime = nextKeyFrame.frameTime
        val percentDone = (frameTime - startTime).toFloat() / (endTime - startTime)
        initialFrame.pointKeyPoints.forEachIndexed { index, line ->
            val list = ArrayList<PointF>()
            val nextPoints: ArrayList<PointF> = nextKeyFrame.pointKeyPoints[index]
            line.forEachIndexed { j, start ->
                val xChange = (nextPoints[j].x - start.x) * percentDone
                val yChange = (nextPoints[j].y - start.y) * percentDone
                val point = PointF(start.x + xChange, start.y + yChange)
                list.add(point)
            }
            newPointList.add(list)
        }

        return newPointList
    }

}
