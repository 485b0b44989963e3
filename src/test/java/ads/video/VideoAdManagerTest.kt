/*
 * Robolectric tests of VideoAdManager covering four behaviours: how the config's placements fill
 * its two ad lists, how a failed show falls through a list, how the minimum interval gates a show,
 * and when AdSubscriber queues a reload. Each test starts from reset state with the reload handler
 * emptied. It then starts HomeActivity so the lists exist before the test reads or replaces them.
 * Listener callbacks are kept as strings in Calls, so their order and count can be compared.
 */
package ads.video

import app.ads.settings.lastShowAdTime
import app.ads.settings.setMinAdInterval
import app.core.prefs.SharedPrefsStore
import app.media.isVip
import app.ui.callbacks.AdSubscriber
import com.pellarex.vfx.ui.activity.HomeActivity
import com.pellarex.vfx.host.AppState
import com.pellarex.vfx.host.ListedAd
import io.reactivex.Observable
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class VideoAdManagerTest {

    /**
     * Records each callback as a string; only onAdClosed keeps its key, which lets the interval
     * test check the notImpression reason.
     */
    private class Calls : VideoAdListener {
        val calls = ArrayList<String>()
        override fun onAdClosed(key: String) { calls.add("closed $key") }
        override fun onReward(key: String) { calls.add("reward") }
        override fun onAdStarted(key: String) { calls.add("started") }
        override fun onShowFailed() { calls.add("failed") }
    }

    @Before
    fun reset() {
        AppState.reset()
        // The manager's handler outlives each test's application, so a reload queued by an earlier
        // test would otherwise make hasMessages(1) true below.
        VideoAdManager.reloadHandler.removeCallbacksAndMessages(null)
        // Home builds the ads from the config as it starts.
        Robolectric.buildActivity(HomeActivity::class.java).setup()
    }

    @Test
    fun theConfigsPlacementsBecomeTheInterstitialAndRewardedLists() {
        assertEquals(listOf(AppLovinInterstitialAd::class.java), VideoAdManager.primaryAds.map { it.javaClass })
        assertEquals(listOf(AdmobRewardedVideoAd::class.java), VideoAdManager.secondaryAds.map { it.javaClass })
    }

    @Test
    fun anAdThatFailsToShowFallsBackToTheLaterAdsOfItsList() {
        val tried = ArrayList<String>()
        // The first ad shows but then reports failure through the forwarder, the second refuses,
        // and the last shows. The test expects all three to be tried in that order and no listener
        // callback.
        VideoAdManager.primaryAds = mutableListOf(ListedAd("first", true, tried), ListedAd("second", false, tried), ListedAd("last", true, tried))
        val calls = Calls()
        VideoAdManager.startShow(1, calls, "")
        VideoAdManager.forwarder.onShowFailed()
        assertEquals(listOf("first", "second", "last"), tried)
        assertEquals(emptyList<String>(), calls.calls)
    }

    @Test
    fun anAdIsNotAskedForInsideTheMinimumInterval() {
        SharedPrefsStore.setMinAdInterval(15)
        // With an interval of 15, a show 5 000 ms ago counts as inside it, and one 20 000 ms ago
        // counts as outside.
        SharedPrefsStore.lastShowAdTime = System.currentTimeMillis() - 5_000
        val early = Calls()
        VideoAdManager.showIfAllowed(1, "", early)
        assertEquals(listOf("closed notImpression"), early.calls)

        SharedPrefsStore.lastShowAdTime = System.currentTimeMillis() - 20_000
        val later = Calls()
        VideoAdManager.showIfAllowed(1, "", later)
        assertEquals(listOf("failed"), later.calls)
    }

    @Test
    fun theGateGoesOnWhenNoAdLoadsAndAtOnceForVip() {
        Observable.create(AdSubscriber).test().assertComplete()
        // No ad loads here, so completing the subscription leaves message 1 queued; for a VIP user
        // it is not queued.
        assertTrue(VideoAdManager.reloadHandler.hasMessages(1))

        VideoAdManager.reloadHandler.removeCallbacksAndMessages(null)
        SharedPrefsStore.isVip = true
        Observable.create(AdSubscriber).test().assertComplete()
        assertFalse(VideoAdManager.reloadHandler.hasMessages(1))
    }
}
