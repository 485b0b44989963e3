/*
 * Rx error consumer that discards every error; its parameter is non-null.
 */
package app.ui.callbacks

import io.reactivex.functions.Consumer

object SilentErrorConsumer : Consumer<Throwable> {
    override fun accept(error: Throwable) { }
}
