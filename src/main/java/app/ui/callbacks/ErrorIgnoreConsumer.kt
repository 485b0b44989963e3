/*
 * Accepts an error from an RxJava stream, casts it to Throwable, and does nothing else.
 */
package app.ui.callbacks

import io.reactivex.functions.Consumer

object ErrorIgnoreConsumer : Consumer<Any?> {
    override fun accept(o: Any?) {
        val error = o as Throwable
    }
}
