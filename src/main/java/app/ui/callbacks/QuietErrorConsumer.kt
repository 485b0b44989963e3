/*
 * Rx error consumer that ignores every error, including a null one.
 */
package app.ui.callbacks

import io.reactivex.functions.Consumer

object QuietErrorConsumer : Consumer<Throwable> {
    override fun accept(error: Throwable?) { }
}
