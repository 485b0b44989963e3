/*
 * Mutable data class grouping a sticker draft's id, IntRange and duration with optional,
 * null-defaulted extras.
 */
package com.pellarex.vfx.models

import java.util.ArrayList

data class StickerDurationDraftModel(
    var uniqueId: String,
    var range: IntRange,
    var duration: Int,
    var keyFrameSignPositionList: ArrayList<Float>? = null,
    var bitmapPath: String ? = null,
    var effectName:String? = null,
    var fontName:String? = null
)
