/*
 * Computes two pieces of geometry for drawing video over a blurred background: texture coordinates
 * that crop the video to a projection's aspect ratio, and a quad on the near plane whose shape
 * matches the video. Both return their four corners in the same order (low-left, low-right,
 * high-left, high-right).
 */
package blur

import android.util.Size
import app.render2.ScreenProjection

// Texture coordinates that center-crop the video to the projection's aspect ratio.
fun cropTextureCoords(videoSize: Size, orthoCube: ScreenProjection): FloatArray {
    val vw = videoSize.width.toFloat()
    val vh = videoSize.height.toFloat()
    val ratio = orthoCube.aspectRatio
    val verticalCoeff: Float
    val horizontalCoeff: Float
    val videoRatio = vw / vh
    // Wider video keeps the full height and trims the sides; narrower video keeps the full width
    // and trims top and bottom. For example, 1920x1080 into ratio 1 gives horizontalCoeff = (1920
    // - 1080) / 2 / 1920 = 0.21875, so u runs from 0.21875 to 0.78125.
    if (videoRatio >= ratio) {
        verticalCoeff = 1f
        horizontalCoeff = (vw - vh * ratio) / 2 / vw
    } else {
        verticalCoeff = (vh - vw / ratio) / 2 / vh
        horizontalCoeff = 1f
    }
    return if (videoRatio >= ratio) floatArrayOf(
        horizontalCoeff, 0f, 1 - horizontalCoeff, 0f,
        horizontalCoeff, 1f, 1 - horizontalCoeff, 1f
    ) else floatArrayOf(
        0f, verticalCoeff, 1f, verticalCoeff,
        0f, 1 - verticalCoeff, 1f, 1 - verticalCoeff
    )
}

/**
 * Returns x, y, z for four corners at z = -NEAR_PLANE. In every branch the half-width divided by
 * the half-height equals videoRatio, so the quad keeps the video's shape and only its size
 * changes.
 */
fun blurBackgroundVertices(
    originVideoSize: Size, blurBackgroundRatio: AspectRatio
): FloatArray {
    val videoRatio = originVideoSize.width.toFloat() / originVideoSize.height
    val backgroundRatio = blurBackgroundRatio.ratio
    return if (videoRatio >= backgroundRatio) {
        // For example, a 16:9 video on a 4:5 background gets half-width 1 and half-height 1 /
        // 1.7777778 = 0.5625.
        if (backgroundRatio <= 1f) {
            val projectionRatio = 1f / videoRatio
            floatArrayOf(
                -1f, -projectionRatio, -ScreenProjection.NEAR_PLANE,
                1f, -projectionRatio, -ScreenProjection.NEAR_PLANE,
                -1f, projectionRatio, -ScreenProjection.NEAR_PLANE,
                1f, projectionRatio, -ScreenProjection.NEAR_PLANE
            )
        } else {
            val projectionRatio = backgroundRatio / videoRatio
            floatArrayOf(
                -backgroundRatio, -projectionRatio, -ScreenProjection.NEAR_PLANE,
                backgroundRatio, -projectionRatio, -ScreenProjection.NEAR_PLANE,
                -backgroundRatio, projectionRatio, -ScreenProjection.NEAR_PLANE,
                backgroundRatio, projectionRatio, -ScreenProjection.NEAR_PLANE
            )
        }
    } else {
        // For example, a square video on a 9:16 background gets half-height 1 / 0.5625 = 1.7777778
        // and half-width 1 * 1.7777778.
        if (backgroundRatio <= 1f) {
            val projectionRatio = 1f / backgroundRatio
            val projectionVW = videoRatio * projectionRatio
            floatArrayOf(
                -projectionVW, -projectionRatio, -ScreenProjection.NEAR_PLANE,
                projectionVW, -projectionRatio, -ScreenProjection.NEAR_PLANE,
                -projectionVW, projectionRatio, -ScreenProjection.NEAR_PLANE,
                projectionVW, projectionRatio, -ScreenProjection.NEAR_PLANE
            )
        } else {
            floatArrayOf(
                -videoRatio, -1f, -ScreenProjection.NEAR_PLANE,
                videoRatio, -1f, -ScreenProjection.NEAR_PLANE,
                -videoRatio, 1f, -ScreenProjection.NEAR_PLANE,
                videoRatio, 1f, -ScreenProjection.NEAR_PLANE
            )
        }
    }
}
