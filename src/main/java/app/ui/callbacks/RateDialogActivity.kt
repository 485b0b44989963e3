/*
 * Gives activities a shared setup and a one-time rating prompt. onCreate sets the subclass's
 * layout and then calls its hooks. showRateDialog checks a stored rated flag and, for two known
 * sources, a remote UI config. It sets that flag before the dialog appears. A choice of four or
 * five stars opens the store page, and three or fewer opens showContactUsDialog. Every user action
 * in either dialog is reported through the optional tracker, and checkVideoFileOrExit lets
 * subclasses close when their input video cannot be read.
 */
package app.ui.callbacks

import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.net.toUri
import app.core.prefs.SharedPrefsStore
import app.core.tracking.TrackerHolder
import app.media.Analytics
import app.media.isRated
import app.res.ViewIds
import app.storage.StoragePaths
import com.blankj.utilcode.util.SizeUtils
import com.pellarex.ultrafx.R
import com.pellarex.vfx.common.config.AppConfigManager

/**
 * Subclasses supply the layout and two setup hooks; onCreate calls them in a fixed order after the
 * content view is set.
 */
abstract class RateDialogActivity : AppCompatActivity() {

    abstract fun getLayoutResId(): Int

    abstract fun initViews()

    abstract fun initListeners()

    /**
     * @param fromWhere  调用源
     */
    fun showRateDialog(fromWhere: String) {
        if (this.isFinishing) {
            return
        }
        if (SharedPrefsStore.isRated) {
            return
        }
        when (fromWhere) {
            "rate_us_from_save_effect" -> {
                AppConfigManager.appConfigBean?.ui_params_config?.let {
                    if (!it.showSaveEffectRateDialog) {
                        return
                    }
                } ?: return
            }
            "rate_us_from_choose_video" -> {
                AppConfigManager.appConfigBean?.ui_params_config?.let {
                    if (!it.showChooseVideoRateDialog) {
                        return
                    }
                } ?: return
            }
        }
        // Set before showing, so the prompt appears at most once while this stored flag stays
        // true, whether the user rates, closes or ignores it.
        SharedPrefsStore.isRated = true
        val view: View = LayoutInflater.from(this).inflate(R.layout.dialog_rating, null, false)
        val rateDialog = Dialog(this, R.style.CustomDimDialog)
        rateDialog.setContentView(view)
        rateDialog.setCanceledOnTouchOutside(false)
        // Fixed dialog size converted from dp: 326 wide and 395 high.
        val attributes = rateDialog.window!!.attributes
        attributes.gravity = Gravity.CENTER
        attributes.width = SizeUtils.dp2px(326f)
        attributes.height = SizeUtils.dp2px(395f)
        rateDialog.window!!.attributes = attributes
        rateDialog.show()

        // Local state shared by the star listeners and the submit listener; hasRating stays false
        // until a star is tapped, so submit first shows a toast.
        var rating = 0
        var hasRating = false


        // On each tap this restyles the submit button as active. It clears all five stars and then
        // fills stars 1 to selectedStars; e.g. tapping star 3 after star 5 leaves 1 to 3 checked
        // and 4 to 5 unchecked.
        fun updateStars(selectedStars: Int) {
            view.findViewById<Button>(ViewIds.rate_button)
                .setBackgroundResource(R.drawable.bg_submit_rate)
            view.findViewById<Button>(ViewIds.rate_button)
                .setTextColor(view.context.resources.getColor(R.color.color_text_white))
            rating = selectedStars
            hasRating = true

            view.findViewById<android.widget.ImageButton>(ViewIds.ib_star1).setImageResource(R.drawable.ic_rate_star_unchecked)
            view.findViewById<android.widget.ImageButton>(ViewIds.ib_star2).setImageResource(R.drawable.ic_rate_star_unchecked)
            view.findViewById<android.widget.ImageButton>(ViewIds.ib_star3).setImageResource(R.drawable.ic_rate_star_unchecked)
            view.findViewById<android.widget.ImageButton>(ViewIds.ib_star4).setImageResource(R.drawable.ic_rate_star_unchecked)
            view.findViewById<android.widget.ImageButton>(ViewIds.ib_star5).setImageResource(R.drawable.ic_rate_star_unchecked)


            when (selectedStars) {
                1 -> view.findViewById<android.widget.ImageButton>(ViewIds.ib_star1).setImageResource(R.drawable.ic_rate_star_checked)
                2 -> {
                    view.findViewById<android.widget.ImageButton>(ViewIds.ib_star1).setImageResource(R.drawable.ic_rate_star_checked)
                    view.findViewById<android.widget.ImageButton>(ViewIds.ib_star2).setImageResource(R.drawable.ic_rate_star_checked)
                }
                3 -> {
                    view.findViewById<android.widget.ImageButton>(ViewIds.ib_star1).setImageResource(R.drawable.ic_rate_star_checked)
                    view.findViewById<android.widget.ImageButton>(ViewIds.ib_star2).setImageResource(R.drawable.ic_rate_star_checked)
                    view.findViewById<android.widget.ImageButton>(ViewIds.ib_star3).setImageResource(R.drawable.ic_rate_star_checked)
                }
                4 -> {
                    view.findViewById<android.widget.ImageButton>(ViewIds.ib_star1).setImageResource(R.drawable.ic_rate_star_checked)
                    view.findViewById<android.widget.ImageButton>(ViewIds.ib_star2).setImageResource(R.drawable.ic_rate_star_checked)
                    view.findViewById<android.widget.ImageButton>(ViewIds.ib_star3).setImageResource(R.drawable.ic_rate_star_checked)
                    view.findViewById<android.widget.ImageButton>(ViewIds.ib_star4).setImageResource(R.drawable.ic_rate_star_checked)
                }
                5 -> {
                    view.findViewById<android.widget.ImageButton>(ViewIds.ib_star1).setImageResource(R.drawable.ic_rate_star_checked)
                    view.findViewById<android.widget.ImageButton>(ViewIds.ib_star2).setImageResource(R.drawable.ic_rate_star_checked)
                    view.findViewById<android.widget.ImageButton>(ViewIds.ib_star3).setImageResource(R.drawable.ic_rate_star_checked)
                    view.findViewById<android.widget.ImageButton>(ViewIds.ib_star4).setImageResource(R.drawable.ic_rate_star_checked)
                    view.findViewById<android.widget.ImageButton>(ViewIds.ib_star5).setImageResource(R.drawable.ic_rate_star_checked)
                }
            }
        }

        view.findViewById<Button>(ViewIds.rate_button).setOnClickListener {
            if (hasRating) {
                // Ratings 4 and 5 go to the store listing for this package. Ratings 1 to 3 open
                // the contact dialog, since rating is only ever set to 1 to 5.
                if (rating >= 4) {
                    // Open the app's store page
                    try {
                        val intent = Intent("android.intent.action.VIEW")
                        intent.data = Uri.parse("market://details?id=" + packageName)
                        startActivity(intent)
                    } catch (e: Exception) {
                    }
                } else if (rating <= 3) {
                    showContactUsDialog()
                }
                // Runs for both outcomes, even when the store intent threw; the grade is sent as a
                // string, e.g. "4".
                rateDialog.dismiss()
                TrackerHolder.tracker?.track(
                    "ClickRate",
                    hashMapOf<String, Any>(
                        "grade" to rating.toString(),
                    )
                )
            } else {
                Analytics.showToast(
                    this, view.context.getString(
                        R.string.please_rate_first
                    )
                )
            }
        }

        view.findViewById<android.widget.ImageButton>(ViewIds.ib_star1).setOnClickListener { updateStars(1) }
        view.findViewById<android.widget.ImageButton>(ViewIds.ib_star2).setOnClickListener { updateStars(2) }
        view.findViewById<android.widget.ImageButton>(ViewIds.ib_star3).setOnClickListener { updateStars(3) }
        view.findViewById<android.widget.ImageButton>(ViewIds.ib_star4).setOnClickListener { updateStars(4) }
        view.findViewById<android.widget.ImageButton>(ViewIds.ib_star5).setOnClickListener { updateStars(5) }

        // Closing without rating still leaves the rated flag set.
        view.findViewById<ImageView>(ViewIds.iv_close).setOnClickListener {
            rateDialog.dismiss()
            TrackerHolder.tracker?.track("ExitRate", hashMapOf<String, Any>())
        }
    }

    /**
     * Tracks the same skip event as a back-press cancel. dismiss() does not fire the
     * OnCancelListener, so a skip is not counted twice.
     */
    private fun notNowClickListener(
        activity: RateDialogActivity,
        view: View,
        str: String,
        inviteDialog: Dialog
    ) = View.OnClickListener {
        if (activity.isFinishing) {
            return@OnClickListener
        }

        inviteDialog.dismiss()
        TrackerHolder.tracker?.track("AlertContactUsSkipClick", hashMapOf<String, Any>())
    }

    /**
     * Fires only on cancel, here a back press, because touch outside is disabled on the contact
     * dialog.
     */
    private fun contactUsCancelListener() = DialogInterface.OnCancelListener {
        TrackerHolder.tracker?.track("AlertContactUsSkipClick", hashMapOf<String, Any>())
    }

    private fun contactUsClickListener(
        activity: RateDialogActivity,
        view: View,
        str: String,
        inviteDialog: Dialog
    ) =
        View.OnClickListener {
            if (activity.isFinishing) {
                return@OnClickListener
            }
            // An empty mailto URI lets the user pick a mail app; with none installed there is
            // nothing to open.
            try {
                startActivity(
                    Intent(
                        "android.intent.action.SENDTO",
                        "mailto:".toUri()
                    )
                )
            } catch (e: Exception) {
            }

            // The dialog is dismissed and the submit is tracked whether or not a mail app was
            // found.
            inviteDialog.dismiss()
            TrackerHolder.tracker?.track("AlertContactUsSubmitClick", hashMapOf<String, Any>())
        }

    /**
     * Reuses the invite layout: hides its title, relabels its button as contact us and shows text.
     * Only the width is fixed, so the height comes from the layout. Shared by the low-rating path
     * and any direct caller.
     */
    fun showContactUsDialog(text: String = getString(R.string.contact_us_text)) {
        if (this.isFinishing) {
            return
        }
        val inviteView = LayoutInflater.from(this).inflate(R.layout.dialog_invite, null, false)
        val inviteDialog = Dialog(this, R.style.CustomDimDialog)
        inviteDialog.setContentView(inviteView)
        inviteDialog.setCanceledOnTouchOutside(false)
        inviteDialog.setOnCancelListener(contactUsCancelListener())

        val attributes = inviteDialog.window!!.attributes
        attributes.gravity = Gravity.CENTER
        attributes.width = SizeUtils.dp2px(326f)
        inviteDialog.window!!.attributes = attributes
        inviteDialog.show()
        TrackerHolder.tracker?.track("AlertContactUsShow", hashMapOf<String, Any>())

        inviteView.findViewById<TextView>(ViewIds.tv_title).visibility = View.GONE
        inviteView.findViewById<Button>(ViewIds.invite_button).text = getString(R.string.contact_us)

        inviteView.findViewById<TextView>(ViewIds.rate_text_invite).text = text

        inviteView.findViewById<Button>(ViewIds.invite_button).setOnClickListener(
            contactUsClickListener(
                this,
                inviteView,
                text,
                inviteDialog
            )
        )
        inviteView.findViewById<TextView>(ViewIds.not_now_text_invite).setOnClickListener(
            notNowClickListener(
                this,
                inviteView,
                text,
                inviteDialog
            )
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Analytics.initialize(this)

        setContentView(getLayoutResId())

        // initListeners runs before initViews, so a subclass should not rely on views that
        // initViews creates when it binds listeners.
        initListeners()
        initViews()
    }


    /**
     * finish() only schedules closing, so code in the caller after this call still runs when the
     * file is unreadable.
     */
    fun checkVideoFileOrExit(path: String?) {
        if (!StoragePaths.isReadableFile(path)) {
            Analytics.showToast(this, R.string.openVideoFail)
            finish()
        }
    }
}
