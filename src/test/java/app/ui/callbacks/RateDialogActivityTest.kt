/*
 * Robolectric test of the rating dialog that PreviewActivity shows after a video is saved. The
 * config flag showSaveEffectRateDialog turns the dialog on. Once the user has rated, it is not
 * shown again until isRated is cleared. The chosen stars decide the outcome: five open the store
 * page, none gives a toast, and two open a contact-us dialog whose button starts a mailto intent.
 * With no mail app installed, that dialog closes without failing.
 */
package app.ui.callbacks

import android.content.Intent
import android.view.View
import app.core.prefs.SharedPrefsStore
import app.media.isRated
import app.res.ViewIds
import com.pellarex.ultrafx.R
import com.pellarex.vfx.common.config.AppConfigManager
import com.pellarex.vfx.host.AppState
import com.pellarex.vfx.host.Host
import com.pellarex.vfx.host.Media
import com.pellarex.vfx.ui.activity.PreviewActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class RateDialogActivityTest {

    private lateinit var saved: String

    @Before
    fun reset() {
        AppState.reset()
        // The latest dialog persists across activities, so it is cleared here and again before a
        // preview that must show none.
        ShadowDialog.reset()
        saved = Media.putClip()
    }

    /** The preview of a saved video, as the app opens it after a save; the rating dialog it shows, if any. */
    private fun preview(): PreviewActivity? {
        val preview = Robolectric.buildActivity(PreviewActivity::class.java, Intent().putExtra("video_path", saved)).setup().get()
        // Null when no rating dialog appeared, judged by whether the latest dialog has a rate
        // button.
        return preview.takeIf { ShadowDialog.getLatestDialog()?.findViewById<View>(ViewIds.rate_button) != null }
    }

    private fun rate(stars: Int) {
        val dialog = ShadowDialog.getLatestDialog()
        val starIds = listOf(ViewIds.ib_star1, ViewIds.ib_star2, ViewIds.ib_star3, ViewIds.ib_star4, ViewIds.ib_star5)
        // Stars count from one, so 5 taps ib_star5, and 0 taps no star before submitting.
        if (stars > 0) dialog.findViewById<View>(starIds[stars - 1]).performClick()
        dialog.findViewById<View>(ViewIds.rate_button).performClick()
    }

    @Test
    fun thePreviewAsksOnceUnderTheConfigsFlagAndTheStarsChooseTheStoreOrContactUs() {
        AppConfigManager.appConfigBean!!.ui_params_config!!.showSaveEffectRateDialog = false
        assertNull(preview())

        AppConfigManager.appConfigBean!!.ui_params_config!!.showSaveEffectRateDialog = true
        val preview = preview()!!
        rate(5)
        // A zero timeout skips the waiting loop and reads the next started intent once.
        assertEquals("market://details?id=" + preview.packageName, Host.nextStartedIntent(0)?.data.toString())
        ShadowDialog.reset()
        assertNull(preview())

        // Clearing the rated flag lets the next preview ask again.
        SharedPrefsStore.isRated = false
        preview()!!
        rate(0)
        assertEquals(preview.getString(R.string.please_rate_first), ShadowToast.getTextOfLatestToast())

        SharedPrefsStore.isRated = false
        preview()!!
        rate(2)
        val contactUs = ShadowDialog.getLatestDialog()
        assertEquals(preview.getString(R.string.contact_us_text), contactUs.findViewById<android.widget.TextView>(ViewIds.rate_text_invite).text)
        contactUs.findViewById<View>(ViewIds.invite_button).performClick()
        val mail = Host.nextStartedIntent(0)!!
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        assertEquals("mailto:", mail.data.toString())

        // With no mail app installed the tap opens nothing, and the app goes on.
        SharedPrefsStore.isRated = false
        preview()!!
        rate(2)
        // Makes an intent that no installed activity resolves throw ActivityNotFoundException, as
        // on a device without a mail app.
        shadowOf(Host.app).checkActivities(true)
        ShadowDialog.getLatestDialog().findViewById<View>(ViewIds.invite_button).performClick()
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }
}
