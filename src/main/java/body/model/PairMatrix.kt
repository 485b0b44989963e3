/*
 * Builds an android Matrix that places a sticker at the midpoint of two body points, scales it by
 * their distance and can turn it to follow the line between them. If either point is (0, 0) or the
 * sticker would fall outside the image, the matrix is left as the identity. buildPairMatrix is a
 * named call to invoke.
 */
package body.model

import android.graphics.Matrix
import android.util.Log
import com.pellarex.vfx.models.VideoEffect
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.atan
import kotlin.math.max

class PairMatrix(private val model: BodyModel, private val effect: VideoEffect) :
    (BodyModel.BodyPart, BodyModel.BodyPart, Boolean) -> Matrix {

    override fun invoke(
        part1: BodyModel.BodyPart,
        part2: BodyModel.BodyPart,
        hued: Boolean
    ): Matrix {
        val matrix = Matrix()
        val partAState = model.getPartPoint(part1)
        if (partAState.isEmpty()) return matrix

        if (partAState[0] == 0f && partAState[1] == 0f) return matrix

        val partBState = model.getPartPoint(part2)
        if (partBState.isEmpty()) return matrix

        if (partBState[0] == 0f && partBState[1] == 0f) return matrix

        // Points are in normalized coordinates; for example, x values of 0.4 and 0.6 with width
        // 1000 give a midpoint of 500.
        val x = (partAState[0] + partBState[0]) / 2f * model.width
        val y = (partAState[1] + partBState[1]) / 2f * model.height
        // The sticker's width and height are halved with integer division before being subtracted,
        // so 255 / 2 gives 127.
        val stickerX = x - model.stickerSize.width / 2
        val stickerY = y - model.stickerSize.height / 2

        if (stickerX < -model.stickerSize.width || stickerY < -model.stickerSize.height) return matrix
        if (stickerX > model.width || stickerY > model.height) return matrix

        val distanceX = abs(partAState[0] - partBState[0]) * model.width
        val distanceY = abs(partAState[1] - partBState[1]) * model.height
        val maxDistance = max(distanceY, distanceX)

        val sticker = model.stickerSize.width
        // A sticker 256 pixels wide gives 512 / 256 = 2.
        val newWidth = 512f / sticker

        // atan yields -90 to 90 degrees; when the x values are equal, the Double division gives an
        // infinity and atan gives ±90.
        val newRotateAngle = atan(
            (partBState[1] - partAState[1]).toDouble() / (partBState[0] - partAState[0])
        ) / PI * 180

        // For example, a distance of 200 with effectVaildPixel 100 and newWidth 2 gives a scale of
        // 4.
        val scale = (maxDistance / effect.effectVaildPixel) * newWidth

        matrix.apply {
            // The translation comes first, so scaling and rotating about (x, y) keep the sticker's
            // center at the midpoint.
            setTranslate(stickerX, stickerY)
            postScale(scale, scale, x, y)

            if (hued) {
                if (newRotateAngle <= 0) {
                    postRotate(newRotateAngle.toFloat(), x, y)
                } else {
                    postRotate(newRotateAngle.toFloat() - 90f, x, y)
                }
            }
        }

        Log.d("corwin", "x:$stickerX y:$stickerY")
        Log.d("corwin", "scale: $scale")
        Log.d("corwin", "degrees: $newRotateAngle")

        return matrix
    }

    fun buildPairMatrix(part1: BodyModel.BodyPart, part2: BodyModel.BodyPart, hued: Boolean) = invoke(part1, part2, hued)
}
