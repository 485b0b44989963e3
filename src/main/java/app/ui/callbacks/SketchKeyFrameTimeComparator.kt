package app.ui.callbacks

import app.vfx.render.PointLineKeyFrame

/**
 * 特效索引排序比较器
 */
class SketchKeyFrameTimeComparator<T> : Comparator<T> {
    /**
     * Keyframes are ordered by frameTime ascending. Any element that is not a PointLineKeyFrame
     * throws ClassCastException.
     */
    override fun compare(o1: T, o2: T): Int =
        compareValues((o1 as PointLineKeyFrame).frameTime, (o2 as PointLineKeyFrame).frameTime)
}
