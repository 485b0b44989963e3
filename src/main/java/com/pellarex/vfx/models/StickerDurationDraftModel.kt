package com.pellarex.vfx.models

import l.p.c_2
import java.util.ArrayList

/**
 * Nullable fields stay null when a sticker does not use them.
 */
data class StickerDurationDraftModel(
    var uniqueId: String,
    var range: c_2,
    var duration: Int,
    var keyFrameSignPositionList: ArrayList<Float>? = null,
    var bitmapPath: String ? = null,
    var effectName:String? = null,
    var fontName:String? = null
)
