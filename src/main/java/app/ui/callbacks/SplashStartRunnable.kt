/*
 * Splash-screen action that enables navigation on the activity before asking it to go home.
 */
package app.ui.callbacks

import com.pellarex.vfx.ui.activity.SplashActivity
import io.reactivex.functions.Action

class SplashStartRunnable(private val activity: SplashActivity) : Action {
    override fun run() {
        activity.navigateEnabled = true
        SplashActivity.goHomeIfAllowed(activity)
    }
}
