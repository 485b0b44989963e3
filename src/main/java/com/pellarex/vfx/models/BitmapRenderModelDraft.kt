/*
 * Holds one bitmap layer's placement, keyframes, frame range, image path, optional animation and
 * font settings, and text.
 */
package com.pellarex.vfx.models

import app.vfx.render.BitmapKeyFrame
import app.render.model.transform.ModelAnimator
import app.render.model.transform.OpaqueKey

/**
 * copy() is shallow, so copies share the same position array and keyFrames list.
 */
data class BitmapRenderModelDraft(
    var uniqueId: String,
    var position: FloatArray,
    var keyFrames: ArrayList<BitmapKeyFrame>,
    var rotation: Int,
    var scale: Float,
    var range: IntRange,
    var bitmapPath: String,
    var animation:ModelAnimator? = null,
    var animationGroup:OpaqueKey? = null,
    var fontName:String? = null,
    var fontColor:Int? = null,
    var text:String
)
