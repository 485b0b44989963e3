/*
 * On a tap, passes the effect at the captured position to the adapter's onEffectSelected, and does
 * nothing while no callback is set.
 */
package app.effects.ui

import android.view.View

class MusicEffectClickListener(
    private val adapter: MusicEffectAdapter,
    // 使用 val 声明成员属性，使其自动成为类的字段
    private val position: Int
) : View.OnClickListener {

    override fun onClick(view:View?) {
        adapter.onEffectSelected?.invoke(adapter.effects[position])
    }
}
