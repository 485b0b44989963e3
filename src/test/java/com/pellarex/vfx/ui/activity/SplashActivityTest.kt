/*
 * Tests that the splash screen loads the server's config and then opens HomeActivity, and that a
 * refused request leaves the bundled config in place. Each test instance starts a server; after
 * each test, the server's secret is set back and the server is stopped, so one test's refusal
 * can't reach the next.
 */
package com.pellarex.vfx.ui.activity

import app.ads.settings.min_ad_interval
import app.core.prefs.SharedPrefsStore
import com.pellarex.vfx.common.config.AppConfigManager
import com.pellarex.vfx.host.AppState
import com.pellarex.vfx.host.Host
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import standin.StandInServer

@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {

    private val server = Host.startServer()

    @Before
    fun reset() = AppState.reset()

    @After
    fun stop() {
        // Resets the secret that the first test's request is accepted with.
        StandInServer.secret = "ultrafx-stand-in-secret"
        server.stop(0)
    }

    @Test
    fun splashLoadsTheServersConfigThenOpensHome() {
        Robolectric.buildActivity(SplashActivity::class.java).setup()

        assertEquals(HomeActivity::class.java.name, Host.nextStartedIntent(15_000)?.component?.className)
        assertEquals(20, AppConfigManager.appConfigBean?.ui_params_config?.intInterval)
        assertEquals(listOf("fire", "spark", "halo"), AppConfigManager.appConfigBean?.videoEffect_config?.items?.map { it.effectName })
        // The server's interval of 20 is also written to the min_ad_interval preference.
        assertEquals(20, SharedPrefsStore.min_ad_interval)
    }

    @Test
    fun aRefusedConfigRequestFallsBackToTheBundledConfig() {
        // A secret the app's request doesn't match, so the server refuses the config request.
        StandInServer.secret = "another-secret"

        Robolectric.buildActivity(SplashActivity::class.java).setup()

        assertEquals(HomeActivity::class.java.name, Host.nextStartedIntent(15_000)?.component?.className)
        // The bundled config has an interval of 15 and no effects.
        assertEquals(15, AppConfigManager.appConfigBean?.ui_params_config?.intInterval)
        assertEquals(emptyList<String>(), AppConfigManager.appConfigBean?.videoEffect_config?.items?.map { it.effectName })
    }
}
