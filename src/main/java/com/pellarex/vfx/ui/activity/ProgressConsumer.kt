package com.pellarex.vfx.ui.activity

import com.kaopiz.kprogresshud.KProgressHUD
import j.a.s.c_2

internal class ProgressConsumer(private val dialog: KProgressHUD) : c_2<Any> {

    /**
     * The value must be an Int; anything else throws a ClassCastException.
     */
    override fun accept(any: Any) {
        val progress = any as Int
        dialog.setProgress(progress)
    }
}
