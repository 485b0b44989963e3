/*
 * RxJava error consumer that accepts any throwable and discards it.
 */
package app.ui.callbacks

import io.reactivex.functions.Consumer

/**
 * 忽略错误的消费者
 */
object IgnoreErrorConsumer : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        // Ignore
    }
}
