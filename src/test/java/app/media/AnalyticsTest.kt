package app.media

import app.core.prefs.SharedPrefsStore
import com.pellarex.vfx.host.AppState
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AnalyticsTest {

    @Before
    fun reset() = AppState.reset()

    @Test
    fun runOnceRunsItsBlockOncePerKey() {
        val runs = ArrayList<String>()

        Analytics.runOnce(SharedPrefsStore, "OnlyOnceWaitConfig1") { runs.add("1") }
        Analytics.runOnce(SharedPrefsStore, "OnlyOnceWaitConfig1") { runs.add("1 again") }
        Analytics.runOnce(SharedPrefsStore, "OnlyOnceWaitConfig2") { runs.add("2") }

        assertEquals(listOf("1", "2"), runs)
    }
}
