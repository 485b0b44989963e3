/*
 * Draft of a placed sticker, with its transform kept as floats and rebuilt as a new Matrix on
 * every read.
 */
package com.pellarex.vfx.models

import android.graphics.Matrix

data class StickerDraftModel (
    var uniqueId: String,
    var floatArray: FloatArray,
    var type: StickerType,
    var range: IntRange
){
    val matrix: Matrix
        get() = Matrix().apply {
            setValues(floatArray)
        }
}
