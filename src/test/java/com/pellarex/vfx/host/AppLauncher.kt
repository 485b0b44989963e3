package com.pellarex.vfx.host

import android.app.Activity
import com.pellarex.vfx.common.config.AppConfigManager
import com.pellarex.vfx.ui.activity.SplashActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * The app's start under its host: boots the manifest's application and launcher activity, then
 * follows each screen the app opens and prints it. Not part of the test run (see README).
 */
@RunWith(RobolectricTestRunner::class)
class AppLauncher {

    @Test
    fun start() {
        // The splash screen is the first screen; setup runs its create, start and resume.
        var current: Activity = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        println("SCREEN " + Host.describe(current))
        while (true) {
            // The walk ends once no activity is started within 15 s, so the last screen printed is
            // the one the app stays on.
            val next = Host.follow(15_000) ?: break
            current = next.get()
            Host.idleFor(500)
            println("SCREEN " + Host.describe(current))
        }
        // Read after the walk, so this is whatever config the screens loaded; a missing part
        // prints as null.
        val config = AppConfigManager.appConfigBean
        println("CONFIG ad interval " + config?.ui_params_config?.intInterval +
                ", effects " + config?.videoEffect_config?.items?.map { it.effectName } +
                ", products " + listOfNotNull(config?.iap_config?.yearlyItem, config?.iap_config?.monthlyItem, config?.iap_config?.lifetimeItem).map { it.productId })
    }
}
