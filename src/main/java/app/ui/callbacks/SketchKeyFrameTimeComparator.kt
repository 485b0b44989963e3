package app.ui.callbacks

import app.vfx.render.PointLineKeyFrame

/**
 * 特效索引排序比较器
 */
class SketchKeyFrameTimeComparator : Comparator<PointLineKeyFrame> {
    /**
     * Keyframes are ordered by frameTime ascending.
     */
    override fun compare(o1: PointLineKeyFrame, o2: PointLineKeyFrame): Int =
        compareValues(o1.frameTime, o2.frameTime)
}
