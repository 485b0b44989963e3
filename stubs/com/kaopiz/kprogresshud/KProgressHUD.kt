// Stand-in for the KProgressHUD library (not served): a dimmed, centred progress dialog with the
// members the app calls.
package com.kaopiz.kprogresshud

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.widget.ProgressBar

class KProgressHUD(private val context: Context) {

    enum class Style { SPIN_INDETERMINATE, ANNULAR_DETERMINATE }

    private var style = Style.SPIN_INDETERMINATE
    private var cancellable = true
    private var dimAmount = 0f
    private var animationSpeed = 1
    private var maxProgress = 100
    private var progress = 0
    private var dialog: Dialog? = null

    fun setStyle(style: Style) = apply { this.style = style }
    fun setCancellable(cancellable: Boolean) = apply { this.cancellable = cancellable }
    fun setDimAmount(dimAmount: Float) = apply { this.dimAmount = dimAmount }
    fun setAnimationSpeed(scale: Int) = apply { animationSpeed = scale }
    fun setMaxProgress(max: Int) = apply { maxProgress = max }
    fun setProgress(progress: Int) = apply { this.progress = progress }

    fun show() = apply {
        if (dialog == null) {
            dialog = Dialog(context).apply {
                setContentView(ProgressBar(context).apply { isIndeterminate = style == Style.SPIN_INDETERMINATE })
                setCancelable(cancellable)
                window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                window?.setDimAmount(dimAmount)
            }
        }
        dialog?.show()
    }

    fun dismiss() {
        dialog?.dismiss()
    }
}
