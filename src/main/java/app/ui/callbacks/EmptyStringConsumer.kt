/*
 * Ignores every string it receives, for subscriptions that need an onNext handler but no action.
 */
package app.ui.callbacks

import io.reactivex.functions.Consumer

object EmptyStringConsumer : Consumer<String> {
    override fun accept(it: String) {}
}
