package app.effects.ui

/**
 * 这是一个实现了函数类型 () -> Unit 的 Kotlin object 声明。
 * object 关键字自动创建了单例实例。
 */
object NoOpAction : () -> Unit { // 直接继承自函数类型 () -> Unit

    /**
     * 实现该函数类型的唯一方法。
     */
    override fun invoke() {
        // 空实现，不执行任何操作。
    }
}
