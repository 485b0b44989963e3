package app.effects.ui

/**
 * Reads musicList at invoke time, so position must still be in range.
 */
class MusicUseAction(
    private val adapter: MusicAdapter,
    // 使用 val 声明成员属性，使其自动成为类的字段
    private val position: Int
) : () -> Unit { // 直接继承自函数类型 () -> Unit

    /**
     * 实现该函数类型的唯一方法。
     * 当调用一个 MusicUseAction 对象时，此方法会被执行。
     */
    override fun invoke() {
        // adapter.musicList[position] 访问适配器中的数据列表
        adapter.onMusicSelected?.invoke(adapter.musicList[position])
    }
}
