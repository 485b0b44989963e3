/*
 * Singleton that records an AlertContactUsClickCancel event with no parameters when the dialog is
 * cancelled, if a tracker is set.
 */
package app.ui.callbacks

import android.content.DialogInterface
import app.core.tracking.TrackerHolder

/**
 * 联系我们取消监听
 */
object ContactUsCancelListener : DialogInterface.OnCancelListener {
    override fun onCancel(dialog: DialogInterface?) {
        TrackerHolder.tracker?.track("AlertContactUsClickCancel", HashMap())
    }
}
