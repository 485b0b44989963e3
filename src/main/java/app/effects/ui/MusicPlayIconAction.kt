package app.effects.ui

import android.view.View
import android.widget.ImageView
import app.res.ViewIds

/**
 * 音乐下载成功后显示播放图标。
 */
class MusicPlayIconAction(
    // 使用 val 声明成员属性，使其自动成为类的字段
    private val view: View
) : () -> Unit { // 直接继承自函数类型 () -> Unit

    /**
     * 实现该函数类型的唯一方法。
     * 当调用一个 MusicPlayIconAction 对象时，此方法会被执行。
     */
    override fun invoke() {
        // Only visibility changes. The icon image stays as onBindViewHolder last set it.
        view.findViewById<ImageView>(ViewIds.iv_music_play).visibility = View.VISIBLE
    }
}
