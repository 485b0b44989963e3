package com.pellarex.vfx.ui.activity

import com.kaopiz.kprogresshud.KProgressHUD
import io.reactivex.functions.Consumer

internal class ProgressConsumer(private val dialog: KProgressHUD) : Consumer<Any> {

    /**
     * The value must be an Int; anything else throws a ClassCastException.
     */
    override fun accept(any: Any) {
        val progress = any as Int
        dialog.setProgress(progress)
    }
}
