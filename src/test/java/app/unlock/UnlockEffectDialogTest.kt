package app.unlock

import android.view.View
import app.res.ViewIds
import com.pellarex.vfx.host.AppState
import com.pellarex.vfx.host.Host
import com.pellarex.vfx.models.VideoEffect
import com.pellarex.vfx.ui.activity.GetVipActivity
import com.pellarex.vfx.ui.activity.HomeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class UnlockEffectDialogTest {

    @Before
    fun reset() = AppState.reset()

    private fun effect(name: String) = VideoEffect(arrayListOf("Hot"), name, 0, "$name.png", "", "", "", "nose", 1, 100, false)

    private fun show(effect: VideoEffect, onUnlock: () -> Unit = {}): UnlockEffectDialog {
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        Host.nextStartedIntent(0)
        val dialog = UnlockEffectDialog()
        dialog.effect = effect
        dialog.unlockCallback = onUnlock
        dialog.show(home.supportFragmentManager, "unlock")
        Host.idleFor(100)
        return dialog
    }

    @Test
    fun withoutAnAdTheEffectStaysLockedAndVipIsOffered() {
        val dialog = show(effect("halo-no-ad"))
        val view = dialog.dialog!!.window!!.decorView

        view.findViewById<View>(ViewIds.btn_ad_free).performClick()
        Host.idleFor(100)
        assertFalse(VideoEffect.isUnlocked("halo-no-ad"))

        val again = show(effect("halo-no-ad"))
        again.dialog!!.window!!.decorView.findViewById<View>(ViewIds.tv_unlock_all).performClick()
        val vip = Host.nextStartedIntent(0)!!
        assertEquals(GetVipActivity::class.java.name, vip.component?.className)
        assertEquals("unlockEffectByAd", vip.getStringExtra("from_where"))
    }

    @Test
    fun aRewardedAdUnlocksTheEffectAndRunsTheCallback() {
        var unlocked = false
        val listener = UnlockAdListener(show(effect("halo-rewarded")) { unlocked = true })

        listener.onAdStarted("AdmobVideo")
        listener.onReward("AdmobVideo")
        listener.onAdClosed("")

        assertTrue(VideoEffect.isUnlocked("halo-rewarded"))
        assertTrue(unlocked)
    }
}
