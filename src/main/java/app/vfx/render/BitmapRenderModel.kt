/*
 * Turns a bitmap's key-framed corner positions into normalized vertex data for one frame.
 * buildVertices takes the key frame reached by the frame time, or blends it toward the next one
 * through interpolatePosition. It then maps the four pixel corners into projection space and
 * writes them into vertexCoords, which triangleCorners reads back. When fixedPosition is set,
 * position is used instead of the key frames, and identity rests on uniqueId alone.
 */
package app.vfx.render

import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.PointF
import app.render.GlUtil
import app.render.model.transform.ModelAnimator
import app.render.model.transform.OpaqueKey
import app.render2.ScreenProjection
import java.nio.FloatBuffer

data class BitmapRenderModel(
        override val uniqueId: String,
        var position: FloatArray,
        val keyFrames: ArrayList<BitmapKeyFrame>,
        var rotation: Int,
        var scale: Float,
        override var range: ClosedRange<Float>,
        var bitmap: Bitmap,
        var animation: ModelAnimator?,
        var animationGroup: OpaqueKey?
) : RenderModel {
    /**
     * When true, buildVertices ignores the key frames and draws at position.
     */
    var fixedPosition = false
    var vertexCoords = FloatArray(12)
    /**
     * Reads the corners from the last vertices built, not from the key frames.
     */
    val triangleCorners: Triple<PointF, PointF, PointF>
        get() {
            val topLeft = PointF(vertexCoords[0], vertexCoords[1])
            val bottomRight = PointF(vertexCoords[9], vertexCoords[10])
            val topRight = PointF(vertexCoords[6], vertexCoords[7])
            return Triple(topLeft, bottomRight, topRight)
        }
    override fun buildVertices(orthoCube: ScreenProjection, frameTime: Int): FloatBuffer {
        return try {
            val viewPortHeight = orthoCube.viewport.height()
            val viewPortWidth = orthoCube.viewport.width()
            val heightWidthRatio = viewPortHeight.toFloat() / viewPortWidth.toFloat()
            val widthHeightRatio = viewPortWidth.toFloat() / viewPortHeight.toFloat()
            // The first key frame is what remains when the frame time precedes every key frame; an
            // empty list throws here and falls to the catch.
            var coords = keyFrames[0].framePosition
            val keyFramesCount = keyFrames.size
            if (keyFramesCount == 1) {
                coords = keyFrames[0].framePosition
            } else {
                // walk from the last key frame back to the first one the frame time has reached
                run loop@{
                    // Index 0 of the reversed list is the last key frame and is used as is; a
                    // later index i pairs keyFrames[count-1-i] with its successor
                    // keyFrames[count-i], so with times 0, 10, 20 and frame time 15, index 1
                    // blends 10 toward 20 at 0.5. The list must be sorted by ascending frameTime.
                    keyFrames.reversed().forEachIndexed { index, frame ->
                        if (frameTime >= frame.frameTime) {
                            coords = if (index == 0) {
                                frame.framePosition
                            } else {
                                interpolatePosition(frame, keyFrames.get(keyFramesCount - index), frameTime)
                            }
                            return@loop
                        }
                    }
                }
            }
            if(fixedPosition) {
                coords = position
            }
            // Pixels map to -1..1 by x*2/width-1, and y is flipped by 1-y*2/height; the longer
            // side is then stretched by the aspect ratio, so on a 1080x1920 viewport pixel (540,0)
            // lands at (0, about 1.78).
            if (viewPortHeight > viewPortWidth) {
                //top left
                vertexCoords[0] = (coords[4] * 2 / viewPortWidth.toFloat()) - 1 //x coord
                vertexCoords[1] = (1 - coords[5] * 2 / viewPortHeight.toFloat()) * heightWidthRatio //y coord
                vertexCoords[2] = -ScreenProjection.ORTHO_SCALE // z coord
                //bottom left
                vertexCoords[3] = (coords[6] * 2 / viewPortWidth.toFloat()) - 1
                vertexCoords[4] = (1 - coords[7] * 2 / viewPortHeight.toFloat()) * heightWidthRatio
                vertexCoords[5] = -ScreenProjection.ORTHO_SCALE // z coord
                //top right
                vertexCoords[6] = (coords[0] * 2 / viewPortWidth.toFloat()) - 1
                vertexCoords[7] = (1 - coords[1] * 2 / viewPortHeight.toFloat()) * heightWidthRatio
                vertexCoords[8] = -ScreenProjection.ORTHO_SCALE // z coord
                //bottom right
                vertexCoords[9] = (coords[2] * 2 / viewPortWidth.toFloat()) - 1
                vertexCoords[10] = (1 - coords[3] * 2 / viewPortHeight.toFloat()) * heightWidthRatio
                vertexCoords[11] = -ScreenProjection.ORTHO_SCALE // z coord
            } else {
                //top left
                vertexCoords[1] = (1 - coords[5] * 2 / viewPortHeight.toFloat()) // y coord
                vertexCoords[2] = -ScreenProjection.ORTHO_SCALE // z coord
                vertexCoords[0] = ((coords[4] * 2 / viewPortWidth.toFloat()) - 1) * widthHeightRatio // x coord
                //bottom left
                vertexCoords[4] = (1 - coords[7] * 2 / viewPortHeight.toFloat())
                vertexCoords[5] = -ScreenProjection.ORTHO_SCALE
                vertexCoords[3] = ((coords[6] * 2 / viewPortWidth.toFloat()) - 1) * widthHeightRatio
                //top right
                vertexCoords[7] = (1 - coords[1] * 2 / viewPortHeight.toFloat())
                vertexCoords[8] = -ScreenProjection.ORTHO_SCALE
                vertexCoords[6] = ((coords[0] * 2 / viewPortWidth.toFloat()) - 1) * widthHeightRatio
                //bottom right
                vertexCoords[10] = (1 - coords[3] * 2 / viewPortHeight.toFloat())
                vertexCoords[11] = -ScreenProjection.ORTHO_SCALE
                vertexCoords[9] = ((coords[2] * 2 / viewPortWidth.toFloat()) - 1) * widthHeightRatio
            }
            GlUtil.fillBuffer(vertexCoords)
        } catch (e: Exception) {
            // On any failure the existing vertexCoords are sent again, whether unchanged or partly
            // rewritten.
            GlUtil.fillBuffer(vertexCoords)
        }
    }

    /**
     * Equal to any RenderModel with the same uniqueId, whatever its kind, in place of the
     * data-class comparison of every field; hashCode likewise depends on uniqueId alone.
     */
    override fun equals(other: Any?): Boolean {
        return (other as? RenderModel)?.uniqueId == uniqueId
    }

    override fun hashCode(): Int {
        return 31 * 17 + uniqueId.hashCode()
    }

    /**
     * Returns a copy of the initial corners moved by the elapsed fraction of the interval. The
     * corners are first translated by that share of the center's travel, then rotated by that
     * share of the angle change and scaled, both about the moved center. The final frame's corners
     * are never read, and with scale going from 1 to 2 at fraction 0.5 the factor is 1.5.
     */
    fun interpolatePosition(initialFrame: BitmapKeyFrame, finalFrame: BitmapKeyFrame, frameTime: Int): FloatArray {
        val newPos: FloatArray = initialFrame.framePosition.clone()
        val matTrans = Matrix()
        val xDiff: Float
        val yDiff: Float
        val startTime = initialFrame.frameTime
        val endTime = finalFrame.frameTime
        val percentage = (frameTime - startTime).toFloat() / (endTime - startTime)
        xDiff = (finalFrame.centerPoint.x - initialFrame.centerPoint.x)
        yDiff = (finalFrame.centerPoint.y - initialFrame.centerPoint.y)
        val xChange = xDiff * percentage
        val yChange = yDiff * percentage
        matTrans.setTranslate(xChange, yChange)
        matTrans.mapPoints(newPos)
        matTrans.reset()
        val degreesRotation = (finalFrame.angle - initialFrame.angle) * percentage
        matTrans.setRotate(degreesRotation, initialFrame.centerPoint.x + xChange, initialFrame.centerPoint.y + yChange)
        matTrans.mapPoints(newPos)
        matTrans.reset()
        val scaleChange = ((finalFrame.scale - initialFrame.scale) / initialFrame.scale) * percentage + 1
        matTrans.setScale(scaleChange, scaleChange, initialFrame.centerPoint.x + xChange, initialFrame.centerPoint.y + yChange)
        matTrans.mapPoints(newPos)
        return newPos
    }
}
