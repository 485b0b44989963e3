/*
 * Callbacks for confirming a chosen ColorSize or cancelling the choice.
 */
package com.pellarex.vfx.ui.views

/**
 * 确定 取消
 */
interface ColorSizeChangeListener {
    fun confirm(colorSize: ColorSize)
    fun cancel()
}
