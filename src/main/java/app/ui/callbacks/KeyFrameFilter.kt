/*
 * Removes in place every key frame whose frameTime lies outside the inclusive range, except that
 * at least one frame is always kept.
 */
package app.ui.callbacks

import app.vfx.render.KeyFrame

// 关键帧过滤回调
class KeyFrameFilter(
    private val range: IntRange) : (ArrayList<out KeyFrame>) -> Unit {

    override fun invoke(keyFrames: ArrayList<out KeyFrame>) {
        filterKeyFrames(keyFrames)
    }

    fun filterKeyFrames(keyFrames: ArrayList<out KeyFrame>) {
        // Walking backward keeps removeAt from shifting indices not yet visited.
        var i = keyFrames.size - 1
        while (i >= 0) {  //从后往前遍历
            // 确保至少保留一个关键帧
            if (keyFrames.size <= 1) break
            val frame = keyFrames[i]
            if (frame.frameTime < range.first || frame.frameTime > range.last) {
                keyFrames.removeAt(i)
            }
            i--
        }
    }
}
