/*
 * Adapts an Int callback to MainActivity.updateStickerRange. Kinds 0 and 1 both pass the value as
 * end, and any other kind throws NullPointerException.
 */
package com.pellarex.vfx.ui.activity

internal class IntCallback(private val kind: Int, private val target: MainActivity) : (Int) -> (Unit) {

    override fun invoke(value: Int) {
        when (kind) {
            0 -> target.updateStickerRange(
                end = value
            )
            1 -> target.updateStickerRange(
                end = value
            )
            else -> throw NullPointerException()
        }
    }
}
