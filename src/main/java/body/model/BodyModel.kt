/*
 * Holds one pose result as a flat float array, together with the image size and the sticker size.
 * getPartPoint reads a body part's x and y out of result through PartPointFn. Equality and hashing
 * depend only on the contents of result.
 */
package body.model

import android.util.Size
import java.util.Arrays

data class BodyModel(
    var result: FloatArray,
    var width: Int,
    var height: Int,
    var stickerSize: Size
) {
    enum class EnumKeyPoint {
        Forehead, Neck, UpBodyCenter,
        RightHand, LeftHand, LeftHandRightHand,
        LeftBearRightBear,
        CenterWaist,
        DownLeftArm, DownRightArm,
        DownLeftLeg, DownRightLeg,
        LeftFoot, RightFoot,
        Nose,
        UnKnown
    }

    /**
     * The declaration order matches the indices used in getPartPoint: Head is 0 and Nose is 14.
     */
    enum class BodyPart{
        Head,Neck,LeftBear,RightBear,LeftElbow,RightElbow,
        LeftHand,RightHand, LeftWaist, RightWaist,
        LeftKnee,RightKnee, LeftFoot, RightFoot, Nose
    }

    /**
     * Reads result[index * 3] and result[index * 3 + 1]. For example, Nose reads result[42] and
     * result[43], so result needs at least 44 floats for that part or the read throws.
     */
    fun getPartPoint(part: BodyPart): FloatArray {
        val pointAt = PartPointFn(this)
        return when (part) {
            BodyPart.Head -> pointAt.invoke(0)
            BodyPart.Neck -> pointAt.invoke(1)
            BodyPart.LeftBear -> pointAt.invoke(2)
            BodyPart.RightBear -> pointAt.invoke(3)
            BodyPart.LeftElbow -> pointAt.invoke(4)
            BodyPart.RightElbow -> pointAt.invoke(5)
            BodyPart.LeftHand -> pointAt.invoke(6)
            BodyPart.RightHand -> pointAt.invoke(7)
            BodyPart.LeftWaist -> pointAt.invoke(8)
            BodyPart.RightWaist -> pointAt.invoke(9)
            BodyPart.LeftKnee -> pointAt.invoke(10)
            BodyPart.RightKnee -> pointAt.invoke(11)
            BodyPart.LeftFoot -> pointAt.invoke(12)
            BodyPart.RightFoot -> pointAt.invoke(13)
            BodyPart.Nose -> pointAt.invoke(14)
        }
    }

    /**
     * Only the contents of result are compared; width, height and stickerSize are ignored.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other?.javaClass != javaClass) return false

        other as BodyModel

        if (!Arrays.equals(result, other.result)) return false

        return true
    }

    /**
     * Hashes the same data that equals compares, so equal models hash alike.
     */
    override fun hashCode(): Int {
        return Arrays.hashCode(result)
    }
}
