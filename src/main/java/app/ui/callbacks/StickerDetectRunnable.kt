/*
 * Anchors a new drawable sticker to a body part in the current video frame. It captures the
 * rendered frame, runs pose detection on it and builds a body model sized to the sticker view and
 * the sticker. The effect's position name then becomes a placement matrix. StickerApplyRunnable
 * receives the matrix on the UI thread and reads this object's public fields, so they must stay
 * set until it runs.
 */
package app.ui.callbacks

import android.graphics.Bitmap
import android.graphics.Matrix
import android.util.Size
import body.model.BodyModel
import body.model.BodyModel.BodyPart
import body.model.BodyModel.EnumKeyPoint
import body.model.PairMatrix
import body.model.PartMatrix
import body.model.PoseHolder
import com.pellarex.vfx.models.VideoEffect
import com.pellarex.vfx.ui.activity.MainActivity
import com.xiaopo.flying.sticker.StickerView
import app.res.ViewIds
import com.xiaopo.flying.sticker.DrawableSticker
import io.reactivex.functions.Consumer
import kotlin.jvm.internal.Ref

class StickerDetectRunnable(
    val activity: MainActivity,
    val sticker: DrawableSticker,
    private val effect: VideoEffect,
    val stickerId: String,
    val stickerRange: IntRange,
    val stickerName: String,
    val filterId: Ref.ObjectRef<String>
) : Runnable {
    override fun run() {
        val frame = activity.videoRender.captureFrame()

        // Detection runs inside the callback on whatever thread delivers the frame, which is why
        // the result is handed back with runOnUiThread.
        frame.subscribe(Consumer<Bitmap> { bitmap ->
            val poses = PoseHolder.pose.detectBitmap(
                bitmap,
                0.03f,
                0.01f,
                0.45f,
                0.3f
            )

            // Pose coordinates are related to the sticker view's current width and height, so the
            // view should already be laid out.
            val bodyModel = BodyModel(
                poses,
                activity.findViewById<StickerView>(ViewIds.sticker_view).width,
                activity.findViewById<StickerView>(ViewIds.sticker_view).height,
                Size(sticker.width, sticker.height)
            )

            val partMatrix = PartMatrix(bodyModel)
            val pairMatrix = PairMatrix(bodyModel, effect)

            // Names are matched exactly and case-sensitively; an unlisted or differently cased
            // name such as "Neck" becomes UnKnown.
            val keyPoint = when (effect.effectPositionName) {
                "downRightArm" -> EnumKeyPoint.DownRightArm
                "downRightLeg" -> EnumKeyPoint.DownRightLeg
                "rightFoot" -> EnumKeyPoint.RightFoot
                "rightHand" -> EnumKeyPoint.RightHand
                "leftHandRightHand" -> EnumKeyPoint.LeftHandRightHand
                "upBodyCenter" -> EnumKeyPoint.UpBodyCenter
                "neck" -> EnumKeyPoint.Neck
                "nose" -> EnumKeyPoint.Nose
                "leftBearRightBear" -> EnumKeyPoint.LeftBearRightBear
                "downLeftArm" -> EnumKeyPoint.DownLeftArm
                "downLeftLeg" -> EnumKeyPoint.DownLeftLeg
                "forehead" -> EnumKeyPoint.Forehead
                "centerWaist" -> EnumKeyPoint.CenterWaist
                "leftFoot" -> EnumKeyPoint.LeftFoot
                "leftHand" -> EnumKeyPoint.LeftHand
                else -> EnumKeyPoint.UnKnown
            }

            // Single points use PartMatrix; spans between two points use PairMatrix, which also
            // receives the effect.
            val matrix = when (keyPoint) {
                // UnKnown yields an identity matrix, which StickerApplyRunnable treats as no
                // placement.
                EnumKeyPoint.UnKnown -> Matrix()
                EnumKeyPoint.Neck -> partMatrix(BodyPart.Neck)
                EnumKeyPoint.Nose -> partMatrix(BodyPart.Nose)
                // Forehead placement is taken from the Head part.
                EnumKeyPoint.Forehead -> partMatrix(BodyPart.Head)
                EnumKeyPoint.CenterWaist -> pairMatrix.buildPairMatrix(
                    BodyPart.LeftWaist,
                    BodyPart.RightWaist,
                    true
                )
                EnumKeyPoint.DownLeftArm -> pairMatrix.buildPairMatrix(
                    BodyPart.LeftHand,
                    BodyPart.LeftElbow,
                    true
                )
                EnumKeyPoint.DownRightArm -> pairMatrix.buildPairMatrix(
                    BodyPart.RightHand,
                    BodyPart.RightElbow,
                    true
                )
                EnumKeyPoint.DownLeftLeg -> pairMatrix.buildPairMatrix(
                    BodyPart.LeftKnee,
                    BodyPart.LeftFoot,
                    true
                )
                EnumKeyPoint.DownRightLeg -> pairMatrix.buildPairMatrix(
                    BodyPart.RightKnee,
                    BodyPart.RightFoot,
                    true
                )
                EnumKeyPoint.LeftFoot -> partMatrix(BodyPart.LeftFoot)
                EnumKeyPoint.RightFoot -> partMatrix(BodyPart.RightFoot)
                EnumKeyPoint.LeftHand -> partMatrix(BodyPart.LeftHand)
                EnumKeyPoint.RightHand -> partMatrix(BodyPart.RightHand)
                EnumKeyPoint.LeftHandRightHand -> pairMatrix.buildPairMatrix(
                    BodyPart.LeftHand,
                    BodyPart.RightHand,
                    true
                )
                EnumKeyPoint.LeftBearRightBear -> pairMatrix.buildPairMatrix(
                    BodyPart.LeftBear,
                    BodyPart.RightBear,
                    true
                )
                // This is the only pair built with false as the last argument, and it spans
                // LeftBear to RightWaist rather than a matching left and right pair.
                EnumKeyPoint.UpBodyCenter -> pairMatrix.buildPairMatrix(
                    BodyPart.LeftBear,
                    BodyPart.RightWaist,
                    false
                )
            }

            // Inside this lambda, this is the enclosing runnable, giving StickerApplyRunnable
            // access to its activity, sticker, ids, range and name.
            activity.runOnUiThread(
                StickerApplyRunnable(
                    this,
                    matrix
                )
            )
        })
    }
}
