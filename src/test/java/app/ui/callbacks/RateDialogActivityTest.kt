package app.ui.callbacks

import android.content.Intent
import android.view.View
import app.core.prefs.SharedPrefsStore
import app.media.isRated
import app.res.ViewIds
import com.pellarex.ultrafx.R
import com.pellarex.vfx.host.AppState
import com.pellarex.vfx.host.Host
import com.pellarex.vfx.ui.activity.HomeActivity
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class RateDialogActivityTest {

    @Before
    fun reset() = AppState.reset()

    private fun rate(activity: HomeActivity, stars: Int): View {
        SharedPrefsStore.isRated = false
        activity.showRateDialog("HomeActivity")
        val dialog = ShadowDialog.getLatestDialog()
        val starIds = listOf(ViewIds.ib_star1, ViewIds.ib_star2, ViewIds.ib_star3, ViewIds.ib_star4, ViewIds.ib_star5)
        if (stars > 0) dialog.findViewById<View>(starIds[stars - 1]).performClick()
        dialog.findViewById<View>(ViewIds.rate_button).performClick()
        return dialog.window!!.decorView
    }

    @Test
    fun theStarsChooseBetweenTheStoreAndContactUs() {
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        Host.nextStartedIntent(0)

        rate(home, 0)
        assertEquals(home.getString(R.string.please_rate_first), ShadowToast.getTextOfLatestToast())
        assertEquals(true, SharedPrefsStore.isRated)

        rate(home, 5)
        assertEquals("market://details?id=" + home.packageName, Host.nextStartedIntent(0)?.data.toString())

        rate(home, 2)
        val contactUs = ShadowDialog.getLatestDialog()
        assertEquals(home.getString(R.string.contact_us_text), contactUs.findViewById<android.widget.TextView>(ViewIds.rate_text_invite).text)
        contactUs.findViewById<View>(ViewIds.invite_button).performClick()
        val mail = Host.nextStartedIntent(0)!!
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        assertEquals("mailto:", mail.data.toString())
    }
}
