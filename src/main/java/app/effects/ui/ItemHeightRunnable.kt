package app.effects.ui

import android.view.View
import android.view.ViewGroup

/**
 * 这是一个独立实现了 SAM 接口 Runnable 的 Kotlin 类。
 * 将条目高度设为父容器宽度的三分之一。
 */
class ItemHeightRunnable(
    // 使用 val 声明成员属性，使其自动成为类的字段
    private val view: View,
    private val group: ViewGroup
) : Runnable {

    /**
     * 实现 Runnable 接口的唯一方法。
     * 当此对象被提交给某个执行器（如 Handler 或 Executor）时，
     * 此方法会被执行。
     */
    override fun run() {
        val layoutParams = view.layoutParams
        // For example, a parent 1080 px wide gives items 360 px tall. Integer division drops any
        // remainder.
        layoutParams.height = group.width / 3
        // Setting the params again makes the view request a new layout, so the height takes
        // effect.
        view.layoutParams = layoutParams
    }
}
