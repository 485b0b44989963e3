/*
 * On an error from the splash flow, re-enables navigation, disposes the countdown subscription,
 * opens the home screen and finishes the splash activity, in that order.
 */
package app.ui.callbacks

import com.pellarex.vfx.ui.activity.HomeActivity
import com.pellarex.vfx.ui.activity.SplashActivity
import io.reactivex.functions.Consumer

class SplashErrorConsumer(private val activity: SplashActivity) : Consumer<Any?> {

    override fun accept(o: Any?) {
        activity.run {
            navigateEnabled = true
            countdownDisposable?.dispose()
            HomeActivity.start(this)
            finish()
        }
    }
}
