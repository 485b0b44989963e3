package app.render.filter

import android.graphics.Bitmap
import app.render2.ScreenProjection
import app.vfx.core.render.audio.VideoSource
import app.vfx.render.BitmapKeyFrame
import app.vfx.render.BitmapRenderModel
import app.vfx.render.RenderModel
import java.nio.FloatBuffer

/**
 * An effect sticker: an effect's video drawn on a keyframed quad over a time range (ms). Its quad
 * moves as a bitmap sticker's does.
 */
class StickerFilter(
    override val uniqueId: String,
    var position: FloatArray,
    val keyFrames: ArrayList<BitmapKeyFrame>,
    var rotation: Int,
    var scale: Float,
    stickerRange: IntRange,
    var mode: Int,
    var stickerName: String
) : RenderModel {
    override var range: ClosedRange<Float> = stickerRange.first.toFloat()..stickerRange.last.toFloat()

    /** The effect's video, once its file is on the device. */
    @Transient
    var videoSource: VideoSource? = null

    override fun buildVertices(orthoCube: ScreenProjection, frameTime: Int): FloatBuffer =
        BitmapRenderModel(uniqueId, position, keyFrames, rotation, scale, range, QUAD, null, null)
            .buildVertices(orthoCube, frameTime)

    companion object {
        private val QUAD: Bitmap by lazy { Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888) }
    }
}
