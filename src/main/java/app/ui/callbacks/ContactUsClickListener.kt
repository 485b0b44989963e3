/*
 * Click handler for the contact button. It records a feedback click, opens a chooser for an email
 * draft with a fixed subject and an empty body, records which dialog variant was shown, and then
 * dismisses the dialog.
 */
package app.ui.callbacks

import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.view.View
import app.core.tracking.TrackerHolder
import com.pellarex.ultrafx.R

/**
 * 联系我们：打开邮件客户端发送反馈，并按弹窗文案记录点击事件
 */
class ContactUsClickListener(
    private val activity: RateDialogActivity,
    private val view: View,
    private val contactText: String,
    private val dialog: Dialog
) : View.OnClickListener {
    override fun onClick(v: View?) {
        try {
            TrackerHolder.tracker?.track("ClickFeedback", HashMap())
            // ACTION_SENDTO with a mailto URI limits the chooser to apps that handle email.
            val selectorIntent = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:feedback@support.example"))
            selectorIntent.putExtra(
                Intent.EXTRA_SUBJECT,
                "Feedback from UltraFX Android"
            )
            selectorIntent.putExtra(Intent.EXTRA_TEXT, "")
            activity.startActivity(
                Intent.createChooser(
                    selectorIntent, "Select an app for sending Email"
                )
            )
        } catch (e: Exception) {
        }
        // Any exception while starting the chooser is caught above, so this tracking and the
        // dismiss still run. A contactText other than the default contact string is tracked as the
        // after-save-failed variant.
        if (contactText == activity.getString(R.string.contact_us_text)) {
            TrackerHolder.tracker?.track("AlertContactUsClickContact", HashMap())
        } else {
            TrackerHolder.tracker?.track("AlertContactUsClickContactAfterSaveFailed", HashMap())
        }
        dialog.dismiss()
    }
}
