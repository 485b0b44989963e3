/*
 * Forwards a tap on a video row to the adapter's onVideoSelected with the model captured at bind
 * time. Without a callback the tap does nothing.
 */
package app.effects.ui

import android.view.View
import com.pellarex.vfx.models.LocalVideoModel

class LocalVideoClickListener(
    private val adapter: LocalVideoAdapter,
    // 使用 val 声明成员属性，使其自动成为类的字段
    private val localVideoModel: LocalVideoModel
) : View.OnClickListener {

    override fun onClick(view: View) {
        // `invoke` 是 Kotlin 中调用函数类型的语法
        adapter.onVideoSelected?.invoke(localVideoModel)
    }
}
