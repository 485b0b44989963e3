/*
 * Click handler that cancels the dialog, which also fires any OnCancelListener set on it, and then
 * records an ExitFeedback event.
 */
package app.ui.callbacks

import android.app.Dialog
import android.view.View
import app.core.tracking.TrackerHolder

/**
 * 退出反馈：取消弹窗并记录事件
 */
class ExitFeedbackClickListener(
    private val activity: RateDialogActivity,
    private val view: View,
    contactText: String,
    private val dialog: Dialog
) : View.OnClickListener {
    override fun onClick(v: View?) {
        dialog.cancel()
        TrackerHolder.tracker?.track("ExitFeedback", HashMap())
    }
}
