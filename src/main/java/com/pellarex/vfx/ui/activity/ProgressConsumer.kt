/*
 * Forwards each Int progress value from an Rx stream to a KProgressHUD dialog's progress display.
 */
package com.pellarex.vfx.ui.activity

import com.kaopiz.kprogresshud.KProgressHUD
import io.reactivex.functions.Consumer

internal class ProgressConsumer(private val dialog: KProgressHUD) : Consumer<Int> {

    override fun accept(progress: Int) {
        dialog.setProgress(progress)
    }
}
