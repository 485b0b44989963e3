/*
 * Returns a translation that centers the sticker on one body point in image pixels. If the point
 * is (0, 0) or the sticker would lie outside the image, it returns the identity matrix.
 */
package body.model

import android.graphics.Matrix
import android.util.Log

class PartMatrix(private val model: BodyModel) : (BodyModel.BodyPart) -> Matrix {

    override fun invoke(part: BodyModel.BodyPart): Matrix {
        val matrix = Matrix()
        val partPoint = model.getPartPoint(part)
        if (partPoint.isEmpty()) return matrix

        if (partPoint[0] == 0f && partPoint[1] == 0f) return matrix

        val x = (partPoint[0] * model.width)
        val y = (partPoint[1] * model.height)
        // For example, a point at (0.5, 0.5) in a 1000x800 image with a 100x100 sticker translates
        // to (450, 350).
        val stickerX = x - model.stickerSize.width / 2
        val stickerY = y - model.stickerSize.height / 2

        if (stickerX < -model.stickerSize.width || stickerY < -model.stickerSize.height) return matrix
        if (stickerX > model.width || stickerY > model.height) return matrix

        matrix.setTranslate(stickerX, stickerY)
        Log.d("corwin", "position: x:$stickerX , y:$stickerY")

        return matrix
    }
}
