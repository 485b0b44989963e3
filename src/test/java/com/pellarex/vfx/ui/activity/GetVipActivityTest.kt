/*
 * Tests the subscription screen against a PlayStore object attached to its billing manager and a
 * local server that collects receipts. Each test writes a public key into the shared config before
 * building the activity. Purchases are signed with key pairs that either match that key or not.
 * Only a match makes the user VIP, acknowledges the token and sends a receipt. Other tests cover a
 * billing connection that drops and comes back, restoring owned products, and the terms and
 * privacy links.
 */
package com.pellarex.vfx.ui.activity

import android.content.Intent
import android.view.View
import app.core.prefs.SharedPrefsStore
import app.media.isVip
import app.res.ViewIds
import com.pellarex.ultrafx.R
import com.pellarex.vfx.common.config.AppConfigManager
import com.pellarex.vfx.host.AppState
import com.pellarex.vfx.host.Host
import com.pellarex.vfx.host.PlayStore
import com.pellarex.vfx.ui.views.PurchaseView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import standin.StandInServer

@RunWith(RobolectricTestRunner::class)
class GetVipActivityTest {

    /**
     * JUnit creates a new instance for each test, so a server is started per test and stopped in
     * stop().
     */
    private val server = Host.startServer()
    private val store = PlayStore()

    @Before
    fun reset() {
        AppState.reset()
        // The receipts list is global, so it is cleared to keep one test's report out of the next.
        StandInServer.receipts().clear()
    }

    @After
    fun stop() = server.stop(0)

    private fun vip(publicKey: String): GetVipActivity {
        AppConfigManager.appConfigBean!!.iap_config!!.publicKey = publicKey
        val vip = Robolectric.buildActivity(GetVipActivity::class.java, Intent().putExtra("from_where", "crown")).setup().get()
        // The store is attached after setup, so billing calls made by later taps go to it.
        store.attachTo(vip.billingManager!!)
        return vip
    }

    private fun buyMonthly(vip: GetVipActivity) {
        // pv_item_2 is the second plan, titled Monthly; continue then launches the flow for it.
        vip.findViewById<View>(ViewIds.pv_item_2).performClick()
        vip.findViewById<View>(ViewIds.btn_continue).performClick()
        Host.idleFor(100)
    }

    @Test
    fun aVerifiedPurchaseOfTheChosenPlanMakesTheUserVipAndIsReported() {
        val keys = PlayStore.keyPair()
        val vip = vip(PlayStore.publicKey(keys))
        assertEquals(listOf("Yearly", "Monthly", "Lifetime"), listOf(ViewIds.pv_item_1, ViewIds.pv_item_2, ViewIds.pv_item_3).map { vip.findViewById<PurchaseView>(it).title })

        buyMonthly(vip)
        assertEquals(listOf("ultrafx.monthly"), store.launched)
        // Simulates the billing callback with response code 0 and a purchase signed by the same
        // key pair whose public key the screen holds.
        vip.billingManager!!.onPurchasesUpdated(store.result(0), listOf(PlayStore.purchase("ultrafx.monthly", keys)))
        Host.idleFor(100)

        assertTrue(SharedPrefsStore.isVip)
        assertEquals(listOf("token-ultrafx.monthly"), store.acknowledged)
        assertTrue(vip.isFinishing)
        val end = System.currentTimeMillis() + 5_000
        // The receipt reaches the server asynchronously, so the test polls for up to 5 s of wall
        // time instead of idling the looper.
        while (StandInServer.receipts().isEmpty() && System.currentTimeMillis() < end) Thread.sleep(20)
        val receipt = StandInServer.receipts().single()
        // The receipt is checked as text for its type, product id and token; passing it as the
        // message prints it on failure.
        assertTrue(receipt, receipt.contains("\"type\":\"subscribe\"") && receipt.contains("\"product\":\"ultrafx.monthly\"") && receipt.contains("token-ultrafx.monthly"))
    }

    @Test
    fun aPurchaseWhoseSignatureDoesNotVerifyIsRefused() {
        val vip = vip(PlayStore.publicKey(PlayStore.keyPair()))

        buyMonthly(vip)
        // The purchase is signed with a fresh key pair unrelated to the screen's public key, so
        // verification fails and nothing is acknowledged.
        vip.billingManager!!.onPurchasesUpdated(store.result(0), listOf(PlayStore.purchase("ultrafx.monthly", PlayStore.keyPair())))
        Host.idleFor(100)

        assertFalse(SharedPrefsStore.isVip)
        assertEquals(emptyList<String>(), store.acknowledged)
    }

    @Test
    fun aPlanWhoseConnectionDroppedCanBeBoughtOnceTheServiceIsBack() {
        val vip = vip("")
        // With disconnects set, the flow must complete with no value and launch nothing. Clearing
        // the flag must then let an ordinary buy go through.
        store.disconnects = true
        val monthly = vip.skuList.first { it.productId == "ultrafx.monthly" }
        // test() subscribes and asserts that the stream ends without emitting.
        vip.billingManager!!.launchBillingFlow(monthly, "", "subs", "crown").test().assertNoValues().assertComplete()
        assertEquals(emptyList<String>(), store.launched)

        store.disconnects = false
        buyMonthly(vip)
        assertEquals(listOf("ultrafx.monthly"), store.launched)
    }

    @Test
    fun restoreFindsAnOwnedLifetimeProductAndTheLinksOpen() {
        val vip = vip("")
        vip.findViewById<View>(ViewIds.tv_terms).performClick()
        assertEquals(Web.TERMS_OF_SERVICE_URL, Host.nextStartedIntent(0)?.data.toString())
        vip.findViewById<View>(ViewIds.tv_policy).performClick()
        assertEquals(Web.PRIVACY_AND_POLICY_URL, Host.nextStartedIntent(0)?.data.toString())

        vip.findViewById<View>(ViewIds.tv_restore).performClick()
        // Nothing is owned yet, so restore reports failure and the user stays non-VIP.
        assertEquals(vip.getString(R.string.toast_restore_failed), ShadowToast.getTextOfLatestToast())
        assertFalse(SharedPrefsStore.isVip)

        // Adding an owned lifetime purchase makes the next restore succeed.
        store.owned.add(PlayStore.purchase("ultrafx.lifetime", PlayStore.keyPair()))
        vip.findViewById<View>(ViewIds.tv_restore).performClick()
        assertTrue(SharedPrefsStore.isVip)
    }
}
